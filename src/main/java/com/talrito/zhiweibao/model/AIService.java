/*
 * Holds one question-and-answer pair, and only the answer can be changed after creation.
 */
package com.talrito.zhiweibao.model;

/**
 * A question and its answer.
 */
public class AIService {
    private String q;
    private String a;

    public String getQ() {
        return q;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }
}
