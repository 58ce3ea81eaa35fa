/*
 * Plain, non-serializable user record with login and token strings, profile fields, lat and lng as
 * strings, a float solde and several byte flags.
 */
package com.obdeza.beautyzayn.Dto;

public class UserDto {
    /**
     * idUser and idCountry are boxed Integer values, so unlike the primitive fields they can be
     * null.
     */
    public Integer idUser;
    public String login;
    public String pwd;
    public String token;
    public String tokenF;
    public String firstName;
    public String lastName;
    public String birthday;
    public String img;
    public String codeUser;
    public Integer idCountry;
    public byte sex;
    public byte active;
    public byte isPro;
    public float solde;
    public String lat;
    public String lng;
    public byte isVisiblePhone;
    public String mobile;
    public String phone;
    public String address;
    public String aboutMe;

}
