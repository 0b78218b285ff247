/*
 * Maps scores to grades: 90 up gives A, 50 up pass, else fail.
 */
package demo;

public class Grade {

    public static String of(int score) {
        if (score >= 90) {
            return "A";
        }
        if (score >= 50) {
            return "pass";
        }
        return "fail";
    }
}
