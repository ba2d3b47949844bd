// Stand-in for com.qx.wz.dj.rtcm.QxCoordSys (Qianxun RTK coordinate system, bundled with the DJI SDK): one entry of
// QxCoordSysRsp's list.
package com.qx.wz.dj.rtcm;

public class QxCoordSys {
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "index:" + index + ",name:" + name;
    }
}
