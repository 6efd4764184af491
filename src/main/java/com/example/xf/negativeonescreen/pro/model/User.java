/*
 * An empty subclass of Bmob's BmobObject, adding no fields or methods.
 */
package com.example.xf.negativeonescreen.pro.model;

import cn.bmob.v3.BmobObject;

public class User extends BmobObject{

}
