// Stand-in for the Baidu location SDK (com.baidu.location), a device service not available here.
// LocationHelper probes for this class by name; this stand-in never delivers a fix.
package com.baidu.location;

public class BDLocation {
}
