/*
 * Manual console check of a payment gateway. It fetches a Token for terminal 1 with a RestTemplate
 * GET and prints it, then fills a sample PurchaseRequest with fixed card, amount and merchant
 * values. Finally it prints the request's toStringSend form. The purchase itself is never posted.
 */
package com.brinovik.ftpos.plugin.ventas.test;

import com.brinovik.ftpos.plugin.ventas.validaciononline.gateway.PurchaseRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.gateway.Token;

import java.math.BigDecimal;
import java.util.Calendar;

import org.springframework.web.client.RestTemplate;

public class TestJsonWebservice {

    public static void main(String args[]) {

        RestTemplate rt = new RestTemplate();

        Token token = rt.getForObject(
            "http://gateway.example:8088/api/process-transaction/token?terminalID=1",
            Token.class);
        System.out.println(token);

        PurchaseRequest compra = new PurchaseRequest();
        compra.setLocal_term_id(1);
        compra.setCard_id(1);
        compra.setEntry_mode(0);
        compra.setCard_pan("6034880000000002");
        compra.setCard_exp_date("1312");
        // Track 2 is left null while track 1 holds "1" and track1_flag is 0, so the printed form
        // shows how toStringSend handles both a null field and a set one.
        compra.setCard_track2(null);
        compra.setCard_track1("1");
        compra.setCard_security_code("123");
        compra.setTrack1_flag(0);
        compra.setTicket(1000);
        compra.setCurrency(0);
        compra.setPurchase_plan("1");
        compra.setNumber_of_payments(1);
        compra.setAmount(new BigDecimal("5.25"));

        Calendar localDate = Calendar.getInstance();
        // Calendar months are zero-based and 07 is an octal literal equal to 7, so this sets
        // August 4, 18:04:01; milliseconds keep the value from getInstance.
        localDate.set(2013, 07, 04, 18, 4, 1);

        compra.setLocal_date(localDate);
        compra.setMerchant_id("01234567");
        compra.setPin_block("");
        compra.setAuth_code("");
        compra.setOriginal_ticket(0);
        compra.setOriginal_date(null);

        System.out.println("SEND: " + compra.toStringSend());

    }
}
