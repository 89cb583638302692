/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.talrito.zhiweibao.model;

public class LoginCallMine {
}
