package com.lib.permission;

import java.util.List;

/**
 * Stand-in for a permission library's callback: which of the asked permissions were granted
 * (all: every one of them) and which were denied.
 */
public interface PermissionCallback {

    void onGranted(List<String> granted, boolean all);

    void onDenied(List<String> denied, boolean never);
}
