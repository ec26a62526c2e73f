/*
 * Empty final class with no fields or methods; an instance carries nothing beyond its type.
 */
package com.callevel.locator.entity;

public final class HeadChangEvent {
}
