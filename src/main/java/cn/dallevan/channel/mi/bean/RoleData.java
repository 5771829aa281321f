/*
 * Mutable holder for a player's role, server and guild details, filled through chained setters
 * that each return this. ChannelSdk.channelSetRoleData stores the latest instance and checks
 * occasion to decide whether to keep it. channelPay then copies game money, vip level, role level,
 * union name, role name, role ID and server name into the payment extra info. Every field is a
 * String, even levels, money and power, and no setter checks or converts its value.
 */
package cn.dallevan.channel.mi.bean;

/**
 * The three occasion constants mark uploads that keep the stored role. The clearing occasion,
 * exitGame, has no constant here and is matched as a literal in ChannelSdk.
 */
public class RoleData {
    /**进入游戏*/
    public static final String ENTER_GAME="enterGame";
    /**创建角色*/
    public static final String CREATE_ROLE="createRole";
    /**更新角色信息*/
    public static final String UPDATES="updates";

    /**
     * Sent to the payment SDK under the key roleId.
     */
    private String roleID;//角色ID
    /**
     * Sent under the key vip in the payment extra info.
     */
    private String vipLevel;/**vip等级*/
    private String roleName;//角色名称
    /**
     * Sent under the key lv in the payment extra info.
     */
    private String roleLevel;//角色等级
    /**
     * Only serverName, not this ID, goes into the payment extra info.
     */
    private String serverID;//服务器ID
    private String serverName;//服务器名称
    /**
     * Compared by equals, so case and spelling must match the constants or the literal exitGame
     * exactly.
     */
    private String occasion;//上传角色信息的时机
    /**
     * Sent under the key partyName in the payment extra info.
     */
    private String unionName;//帮派名称
    /**
     * Sent under the key balance in the payment extra info.
     */
    private String gameMoney;//角色剩余游戏币
    private String roleUnionId;//帮派ID
    private String roleProfessionId;//职业ID
    private String roleProfessionName;//职业名称
    private String roleGender;//性别
    private String rolePowerValue;//战斗力值

    private String roleUnionTitleId;//帮派称号ID
    private String roleUnionTitleName;//帮派称号名称
    private String roleFriendList;//好友列表
    private String roleCreateTime;//创建角色的时间

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Like every setter here, it returns this, so a role can be built in one chain ending with
     * setOccasion.
     */
    public RoleData setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
        return this;
    }

    public String getVipLevel() {

        return vipLevel;
    }

    public RoleData setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getRoleID() {

        return roleID;
    }

    public RoleData setRoleID(String roleID) {
        this.roleID = roleID;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleData setRoleName(String roleName) {

        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public RoleData setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerID() {
        return serverID;
    }

    public RoleData setServerID(String serverID) {
        this.serverID = serverID;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleData setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getOccasion() {
        return occasion;
    }

    /**
     * Any value other than exitGame keeps the stored role, because the role is stored before the
     * occasion is checked.
     */
    public RoleData setOccasion(String occasion) {

        this.occasion = occasion;
        return this;
    }

    public String getUnionName() {
        return unionName;
    }

    public RoleData setUnionName(String unionName) {
        this.unionName = unionName;
        return this;
    }

    public String getGameMoney() {
        return gameMoney;
    }

    public RoleData setGameMoney(String gameMoney) {
        this.gameMoney = gameMoney;
        return this;
    }

    public String getRoleUnionId() {
        return roleUnionId;
    }

    public RoleData setRoleUnionId(String roleUnionId) {
        this.roleUnionId = roleUnionId;
        return this;
    }

    public String getRoleProfessionId() {
        return roleProfessionId;
    }

    public RoleData setRoleProfessionId(String roleProfessionId) {
        this.roleProfessionId = roleProfessionId;
        return this;
    }

    public String getRoleProfessionName() {
        return roleProfessionName;
    }

    public RoleData setRoleProfessionName(String roleProfessionName) {
        this.roleProfessionName = roleProfessionName;
        return this;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public RoleData setRoleGender(String roleGender) {
        this.roleGender = roleGender;
        return this;
    }

    public String getRolePowerValue() {
        return rolePowerValue;
    }

    public RoleData setRolePowerValue(String rolePowerValue) {
        this.rolePowerValue = rolePowerValue;
        return this;
    }

    public String getRoleUnionTitleId() {
        return roleUnionTitleId;
    }

    public RoleData setRoleUnionTitleId(String roleUnionTitleId) {
        this.roleUnionTitleId = roleUnionTitleId;
        return this;
    }

    public String getRoleUnionTitleName() {
        return roleUnionTitleName;
    }

    public RoleData setRoleUnionTitleName(String roleUnionTitleName) {
        this.roleUnionTitleName = roleUnionTitleName;
        return this;
    }

    public String getRoleFriendList() {
        return roleFriendList;
    }

    public RoleData setRoleFriendList(String roleFriendList) {
        this.roleFriendList = roleFriendList;
        return this;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("角色标识:");
        builder.append(roleID);
        builder.append("角色名称:");
        builder.append(roleName);
        builder.append("角色等级:");
        builder.append(roleLevel);
        builder.append("区服ID:");
        builder.append(serverID);
        builder.append("区服名称:");
        builder.append(serverName);
        builder.append("上传角色信息时机:");
        builder.append(occasion);
        builder.append("工会名称:");
        builder.append(unionName);
        builder.append("角色剩余游戏币:");
        builder.append(gameMoney);
        builder.append("帮派ID:");
        builder.append(roleUnionId);
        builder.append("职业ID:");
        builder.append(roleProfessionId);
        builder.append("职业名称:");
        builder.append(roleProfessionName);
        builder.append("性别:");
        builder.append(roleGender);
        builder.append("战斗力值:");
        builder.append(rolePowerValue);
        builder.append("vip等级:");
        builder.append(vipLevel);
        builder.append("帮派称号ID:");
        builder.append(roleUnionTitleId);
        builder.append("帮派称号名称:");
        builder.append(roleUnionTitleName);
        builder.append("好友列表:");
        builder.append(roleFriendList);
        builder.append("角色创建时间:");
        builder.append(roleCreateTime);
        return builder.toString();
    }
}
