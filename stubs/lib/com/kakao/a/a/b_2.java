// Stand-in for the Kakao link send response (class name as the first commit writes it).
package com.kakao.a.a;

public class b_2 {
}
