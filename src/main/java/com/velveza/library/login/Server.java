/*
 * Carries one NAS's login details as mutable String fields with plain getters and setters, plus IP
 * and MAC arrays and a config map. Values pass through unchanged: nothing is parsed or checked, so
 * a port stays a String, and any field that was never set reads null. The getters from getChassis
 * on have no field of their own and read keys of the config map instead. That map has no setter
 * and is package-visible, so only code in this package can fill it.
 */
package com.velveza.library.login;

import java.util.HashMap;

/**
 * A NAS as the login library knows it: what the user gave (show, account, password, port, ...) and
 * what its login reply told (server name, version, host id, addresses, config).
 */
public class Server {

    public enum LOGINTYPE {
        CLOUD, HOSTIP
    }

    private String account;
    private String password;
    private String cloudId;
    private String descri;
    private String mac;
    private String notifySwitch;
    private String passport;
    private String port;
    private String serial;
    private String serverName;
    private String version;
    private String wanIp;
    private String wowPwd;
    private String wowUsername;
    private String forceSSL;
    private String loginType;
    private String name;
    private String show;
    private String ddns;
    /**
     * Starts as an empty array rather than null, so a loop over getIpArray on a new Server runs
     * zero times; calling setIpArray(null) takes that guarantee away.
     */
    private String[] ipArray = new String[0];
    /**
     * Empty by default for the same reason. WakeOnLan loops over getMacArray directly, so a null
     * here would make its thread throw a NullPointerException, which its catch only prints.
     */
    private String[] macArray = new String[0];
    /**
     * Final, so the map itself is never replaced and only its entries change; each config getter
     * below returns null for a key the map does not hold.
     */
    final HashMap<String, String> config = new HashMap<String, String>();

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getDescri() {
        return descri;
    }

    public void setDescri(String descri) {
        this.descri = descri;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNotifySwitch() {
        return notifySwitch;
    }

    public void setNotifySwitch(String notifySwitch) {
        this.notifySwitch = notifySwitch;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWanIp() {
        return wanIp;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public String getWowPwd() {
        return wowPwd;
    }

    public void setWowPwd(String wowPwd) {
        this.wowPwd = wowPwd;
    }

    public String getWowUsername() {
        return wowUsername;
    }

    public void setWowUsername(String wowUsername) {
        this.wowUsername = wowUsername;
    }

    public String getForceSSL() {
        return forceSSL;
    }

    public void setForceSSL(String forceSSL) {
        this.forceSSL = forceSSL;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getDDNS() {
        return ddns;
    }

    public void setDDNS(String ddns) {
        this.ddns = ddns;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this Server.
     */
    public String[] getIpArray() {
        return ipArray;
    }

    /**
     * Keeps the caller's array by reference, so later changes the caller makes to it show through
     * getIpArray.
     */
    public void setIpArray(String[] ipArray) {
        this.ipArray = ipArray;
    }

    public String[] getMacArray() {
        return macArray;
    }

    /**
     * Stores by reference, as setIpArray does; every MAC in this array is what WakeOnLan turns
     * into a packet.
     */
    public void setMacArray(String[] macArray) {
        this.macArray = macArray;
    }

    /**
     * Reads the value stored under "chassis". Like every getter after it, it returns null until
     * the map holds that exact key, and keys are case-sensitive, as "isAdminGroup" beside
     * "isadministrators" shows.
     */
    public String getChassis() {
        return config.get("chassis");
    }

    public String getHaslcm() {
        return config.get("haslcm");
    }

    public String getHasotbakup() {
        return config.get("hasotbakup");
    }

    public String getIsAdminGroup() {
        return config.get("isAdminGroup");
    }

    public String getIsadministrators() {
        return config.get("isadministrators");
    }

    public String getIsfromlocal() {
        return config.get("isfromlocal");
    }

    public String getIslocal() {
        return config.get("islocal");
    }

    public String getLanport() {
        return config.get("lanport");
    }

    public String getModel() {
        return config.get("model");
    }

    public String getOsbit() {
        return config.get("osbit");
    }

    public String getPlatform() {
        return config.get("platform");
    }

    public String getSatabay() {
        return config.get("satabay");
    }

    public String getSataport() {
        return config.get("sataport");
    }
}
