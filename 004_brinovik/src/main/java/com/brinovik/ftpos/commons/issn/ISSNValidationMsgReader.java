/*
 * Reads the first line of a text file with a fixed relative name and stores it. ReadMsg must run
 * before getAnswer returns anything but null.
 */
package com.brinovik.ftpos.commons.issn;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ISSNValidationMsgReader {

    private String fileName = "placeholder.txt";
    private String answer;

    public void ReadMsg() throws IOException {
        answer = MsgReader(fileName);
    }

    private String MsgReader(String fileName) throws IOException {

        String answer;

        try (
                FileReader fr = new FileReader(fileName);
                BufferedReader br = new BufferedReader(fr);
        ) {
            // Null for an empty file.
            answer = br.readLine();
        }

        return answer;
    }

    public String getAnswer() {
        return answer;
    }
}
