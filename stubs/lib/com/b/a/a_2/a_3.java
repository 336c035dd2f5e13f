// Stand-in for a billing listener of an unnamed library (name as the first commit writes it).
package com.b.a.a_2;

public interface a_3 {
}
