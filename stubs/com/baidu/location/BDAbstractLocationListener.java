// Stand-in for the Baidu location SDK (com.baidu.location): the listener base class that
// LocationHelper registers. No fix is ever delivered to it.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
}
