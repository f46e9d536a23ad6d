/*
 * Base type for the action run after a permission request is granted or denied.
 */
package com.cylalor.thirtydaylib.util.permission;

public abstract class PermissionCallback {
    protected abstract void onResult();
}
