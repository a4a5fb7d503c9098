// Stand-in for the vivo union SDK, written for this build (not the real one).
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    private final String roleId, roleLevel, roleName, areaId, areaName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String areaId, String areaName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.areaId = areaId;
        this.areaName = areaName;
    }

    @Override
    public String toString() {
        return "roleId=" + roleId + "|roleLevel=" + roleLevel + "|roleName=" + roleName + "|areaId=" + areaId + "|areaName=" + areaName;
    }
}
