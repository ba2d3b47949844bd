/*
 * Carries a list of QxCoordSys entries and an int coordSysCurrent, set and read through plain
 * accessors, and renders both as one line of text.
 */
package com.qx.wz.dj.rtcm;

import java.util.List;

/**
 * 坐标系列表
 */
public class QxCoordSysRsp {
    private List<QxCoordSys> qxCoordSysList;
    private int coordSysCurrent;

    public List<QxCoordSys> getQxCoordSysList() {
        return qxCoordSysList;
    }

    public void setQxCoordSysList(List<QxCoordSys> qxCoordSysList) {
        this.qxCoordSysList = qxCoordSysList;
    }

    public int getCoordSysCurrent() {
        return coordSysCurrent;
    }

    public void setCoordSysCurrent(int coordSysCurrent) {
        this.coordSysCurrent = coordSysCurrent;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("coordSysCurrent:");
        builder.append(this.coordSysCurrent);
        builder.append(" ");
        builder.append("[");
        // A null or empty list gives just "[]"; otherwise every entry is wrapped in braces and
        // followed by a comma, and a null entry prints as "{}", so coordSysCurrent 2 with entries
        // a and null yields "coordSysCurrent:2 [{a},{},]".
        if (qxCoordSysList != null && qxCoordSysList.size() > 0) {
            for (QxCoordSys qxCoordSys : qxCoordSysList) {
                builder.append("{");
                if (qxCoordSys != null) builder.append(qxCoordSys.toString());
                builder.append("},");
            }
        }
        builder.append("]");

        return builder.toString();
    }
}
