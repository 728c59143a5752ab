/*
 * Mutable holder for the three strings a login yields (account, union uid and login token), each
 * null until its setter runs; BaseActivity.checkCert reads all three.
 */
package com.valrovan.official.vo;

public class UserBean
{
    private String account;
    private String union_uid;
    private String login_token;

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getUnion_uid()
    {
        return union_uid;
    }

    public void setUnion_uid(String union_uid)
    {
        this.union_uid = union_uid;
    }

    public String getLogin_token()
    {
        return login_token;
    }

    public void setLogin_token(String login_token)
    {
        this.login_token = login_token;
    }
}
