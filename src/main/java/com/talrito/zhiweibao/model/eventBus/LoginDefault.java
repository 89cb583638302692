/*
 * Field-less class whose instances carry nothing beyond their type.
 */
package com.talrito.zhiweibao.model.eventBus;

public class LoginDefault {
}
