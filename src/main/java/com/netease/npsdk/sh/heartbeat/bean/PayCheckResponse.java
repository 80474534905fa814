/*
 * Holder for the pay check answer. Callers decide on the status and message, and take paidAmount
 * and monthCanPayAmount to fill in the limit notice.
 */
package com.netease.npsdk.sh.heartbeat.bean;

/**
 * Answer of the anti-addiction pay check (AntiAddiction/payCheck), filled by
 * AntiAddictionApi.payCheck. Status 200 lets the payment go on; a limit status (140013..140017,
 * 2000816, 2001618) goes to NePayTipsFragment with the amount already paid this month and what
 * may still be paid.
 */
public class PayCheckResponse {
    /**
     * 200 lets the payment go on. A pay-limit status does not block play in HeartbeatConfig but
     * does limit this payment.
     */
    private int status;
    private String message;
    private int age;
    private double paidAmount;
    private double monthCanPayAmount;
    private boolean visitor;
    private int realCheckStatus;
    private boolean appAccessFlag;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    /**
     * The amount the user may still pay this month, shown next to getPaidAmount in the limit
     * notice.
     */
    public double getMonthCanPayAmount() {
        return monthCanPayAmount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setMonthCanPayAmount(double monthCanPayAmount) {
        this.monthCanPayAmount = monthCanPayAmount;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public void setRealCheckStatus(int realCheckStatus) {
        this.realCheckStatus = realCheckStatus;
    }

    public void setAppAccessFlag(boolean appAccessFlag) {
        this.appAccessFlag = appAccessFlag;
    }
}
