package com.a.a;

import java.util.List;

/**
 * Stand-in for the permission request library's callback: a = granted (all: every permission
 * asked), b = denied (never: the user chose not to be asked again).
 */
public interface b {

    void a(List<String> granted, boolean all);

    void b(List<String> denied, boolean never);
}
