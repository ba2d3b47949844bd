// Stand-in for com.qx.wz.dj.rtcm.QxCoordSys (Qianxun RTK coordinate system, bundled with the DJI SDK): one entry of
// QxCoordSysRsp's list.
package com.qx.wz.dj.rtcm;

public class QxCoordSys {
    private int index;
    private String name;

    @Override
    public String toString() {
        return "index:" + index + ",name:" + name;
    }
}
