package com.onesignal.b.a;

import com.onesignal.bv;

import java.util.List;
import java.util.Set;

/**
 * Declares methods only; an implementer must supply all eight, including five overloads named a
 * and two named b.
 */
public interface a {
    List<com.onesignal.b.b.b> a();
    void a(com.onesignal.b.b.b controller);
    void b(com.onesignal.b.b.b controller);
    Set<String> b();
    List<com.onesignal.a.a.a> a(String str, List<com.onesignal.a.a.a> list);
    void a(String str, int i, com.onesignal.b.b.b controller, bv responseHandler);
    void c(com.onesignal.b.b.b controller);
    void a(Set<String> set);
}
