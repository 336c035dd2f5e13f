// Stand-in for the Kakao network response callback (class name as the first commit writes it):
// a(T) on success, a(exception) on failure.
package com.kakao.network.a;

public abstract class a_2<T> {
    public abstract void a(T result);

    public abstract void a(com.kakao.network.a_2 exception);
}
