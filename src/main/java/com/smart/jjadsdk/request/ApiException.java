/*
 * Checked exception for request failures. It carries a code and a separate errorCode, which stays
 * -100002 unless the three-argument constructor sets it.
 */
package com.smart.jjadsdk.request;

public class ApiException extends Exception
{
    private int code = 0;

    private int errorCode = -100002;


    public ApiException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, int errorCode)
    {
        super(message);
        this.code = code;
        this.errorCode = errorCode;
    }

    public ApiException(int code, Throwable cause)
    {
        super(cause);
        this.code = code;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
