package cn.dallevan.base.role;

import cn.dallevan.base.param.SDKParams;

/**
 * The role the game last reported through setRoleData, taken from its params (all String values;
 * a missing key reads as ""). Kept in PersistStore as ft_role_data for the order request and the
 * H5 handlers. zoneId/zoneName are the server, roleUnionId the union.
 */
public class RoleData {
	private final String roleId;
	private final String roleName;
	private final String roleLevel;
	private final String serverId;
	private final String serverName;
	private final String gameMoney;
	private final String unionId;
	private final String unionName;
	private final String gender;
	private final String powerValue;
	private final String vipLevel;
	private final String roleCreateTime;

	public RoleData(SDKParams params) {
		roleId = params.get("roleId", "");
		roleName = params.get("roleName", "");
		roleLevel = params.get("roleLevel", "");
		serverId = params.get("zoneId", "");
		serverName = params.get("zoneName", "");
		gameMoney = params.get("gameMoney", "");
		unionId = params.get("roleUnionId", "");
		unionName = params.get("unionName", "");
		gender = params.get("roleGender", "");
		powerValue = params.get("rolePowerValue", "");
		vipLevel = params.get("roleVipLevel", "");
		roleCreateTime = params.get("roleCreateTime", "");
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getGameMoney() {
		return gameMoney;
	}

	public String getUnionId() {
		return unionId;
	}

	public String getUnionName() {
		return unionName;
	}

	public String getGender() {
		return gender;
	}

	public String getPowerValue() {
		return powerValue;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public String getRoleCreateTime() {
		return roleCreateTime;
	}
}
