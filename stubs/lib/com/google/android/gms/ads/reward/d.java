package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google's rewarded video listener: a() loaded, a(int) failed to load, b() opened,
 * c() started, f() completed, a(b) rewarded, d() closed, e() left the application.
 */
public interface d {
    void a();

    void a(int errorCode);

    void b();

    void c();

    void d();

    void e();

    void f();

    void a(b rewardItem);
}
