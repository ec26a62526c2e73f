package com.callevel.locator.entity;

/**
 * 本地文件中保存的账号和密码
 */
public class UserPswBean {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
