// Stand-in for a receipt-check listener of an unnamed library (name as the first commit writes
// it): a(message) on success, a(code) on failure.
package com.b.a.b_2;

public interface a_2 {
    void a(String message);

    void a(int i);
}
