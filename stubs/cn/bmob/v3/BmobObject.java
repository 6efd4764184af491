package cn.bmob.v3;

/**
 * Stand-in for BmobObject of the Bmob cloud SDK, which is not served on Maven Central. It only
 * lets the code compile and run: model/User extends it and uses nothing from it. It talks to no
 * server.
 */
public class BmobObject {
}
