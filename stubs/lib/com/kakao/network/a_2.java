// Stand-in for the Kakao SDK exception (class name as the first commit writes it); a() is its
// message.
package com.kakao.network;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }

    public String a() {
        return getMessage();
    }
}
