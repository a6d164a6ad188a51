package com.cysazo.guitar.tuner.loginAndVip.model;

/**
 * Posted when the signed-in user changes.
 */
public class UserEvent {
}
