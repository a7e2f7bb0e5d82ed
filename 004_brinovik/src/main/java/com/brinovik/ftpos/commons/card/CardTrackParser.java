/*
 * Parses a magnetic card swipe into a CardData, branching on whether track 1 ('^' separators),
 * track 2 ('=' separator) or both are present. The input first passes through the inherited
 * replaceSeparators, and the result is recorded as the input track. Track 1 supplies account, name
 * and expiry. Track 2 supplies account and expiry. Returns null for blank input or input with
 * neither separator.
 */
package com.brinovik.ftpos.commons.card;

import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

import org.apache.commons.lang.StringUtils;

public class CardTrackParser extends AbstractCardTrackParser {

	
	public CardData parse(String sTrackData)
    {
		String trackData = sTrackData;
		
        CardData cardData = new CardData();
        
    	trackData = this.replaceSeparators(trackData);
    	
        cardData.setInputTrackData(trackData);
        
        // From here sTrackData is trimmed of its leading '%' for slicing tracks, while trackData
        // keeps the full string for splitting.
        sTrackData = trackData;

        //si noi taes los datos de las pistas
        if (StringUtils.isBlank(sTrackData))
        {
            return null;
        }
        else
        {
            cardData.setHasTrack1(sTrackData.contains("^"));
            cardData.setHasTrack2(sTrackData.contains("="));
        }

        // Neither '^' nor '=' found, so there is no recognisable track to parse.
        if (!cardData.getHasTrack1() && !cardData.getHasTrack2())
        {
            return null;
        }
        
        boolean bTrack1_2 = false;
        boolean bTrack1 = false;
        boolean bTrack2 = false;
        String strCutUpSwipe = "";
        
        // Exactly one of the three flags below ends up true, so only one parsing branch runs.
        if (cardData.getHasTrack1() && cardData.getHasTrack2())
        {
        	bTrack1_2 = true;
        }
        
        if (cardData.getHasTrack1() && !cardData.getHasTrack2())
        {
        	bTrack1 = true;
        }
        
        if(!cardData.getHasTrack1() && cardData.getHasTrack2())
        {
        	bTrack2 = true;
        }
        
        //If we have both Tracks
        if (bTrack1_2)
        {
            // The trailing space keeps a swipe ending in '^' from losing its third piece, since
            // split drops trailing empty strings.
            strCutUpSwipe = trackData + " ";	//dummy char
            String[] arrayStrSwipe = strCutUpSwipe.split("\\^");
            if (arrayStrSwipe.length > 2)
            {
                // Example: "%B1234^DOE/JOHN^2512..." splits into "%B1234", "DOE/JOHN", "2512... ";
                // dropping the first character and stripping non-digits gives account "1234", then
                // month "12" and year "2025" (the third piece must hold at least four characters).
                cardData.setAccount(stripAlpha(arrayStrSwipe[0].substring(1, arrayStrSwipe[0].length())));
                cardData.setAccountName(arrayStrSwipe[1]);
                cardData.setExpMonth(arrayStrSwipe[2].substring(2, 4));
                cardData.setExpYear("20" + arrayStrSwipe[2].substring(0, 2));
                
                //Salgo de la pista1 para tomar todo el Track 2
                if(sTrackData.substring(0, 1).equals("%"))
                	sTrackData = sTrackData.substring(1, sTrackData.length()); //quito el sentinel inicial

                // Track 1 runs from the start (after '%') up to ';', and track 2 from ';' to the
                // end; with no ';' neither track is set.
                int track2sentinel = sTrackData.indexOf(";");                             //Identificador Track2
                
                if(track2sentinel != -1)
                {
                	cardData.setTrack1(sTrackData.substring(0, track2sentinel)); //obtengo solo la pista1
                	cardData.setTrack2(sTrackData.substring(track2sentinel)); //obtengo solo la pista2
                }
                // A "SURNAME/FIRST" name is split at its first '/'; without one, surname and first
                // name stay unset.
                int nameDelim = cardData.getAccountName().indexOf("/");  //dividir segun delimitador /
                //Hay delimitador
                if(nameDelim != -1)
                {
                	cardData.setSurname(cardData.getAccountName().substring(0, nameDelim));
                	cardData.setFirstname(cardData.getAccountName().substring(nameDelim + 1));
                }
            }
        }
        
        if (bTrack1)
        {
            strCutUpSwipe = trackData + " ";
            String sYear = "";
            String sMonth = "";
            String sAccountNumber = "";
            String[] arrayStrSwipe = strCutUpSwipe.split("\\^");
            if (arrayStrSwipe.length > 2)
            {
            	sAccountNumber = stripAlpha(arrayStrSwipe[0].substring(1, arrayStrSwipe[0].length()));
                cardData.setAccount(sAccountNumber);
                cardData.setAccountName(arrayStrSwipe[1]);							
                cardData.setExpMonth(sMonth = arrayStrSwipe[2].substring(2, 4));	
                cardData.setExpYear(sYear = "20" + arrayStrSwipe[2].substring(0, 2));
              
                //Salgo de la pistas1 para tomar todo el Track 2
                if(sTrackData.substring(0, 1).equals("%"))
                	cardData.setTrack1(sTrackData= sTrackData.substring(1, sTrackData.length())); //quito el sentinel inicial
                
                // Reduces "2025" back to "25" so the built track 2 carries a YYMM expiry.
                sYear = sYear.substring(2, 4);

                // Track 2 armado a partir de los datos de la pista 1, con relleno fijo
                cardData.setTrack2(';' + sAccountNumber + '=' + sYear + sMonth + "111111111111?");
                // add parts                          
                sTrackData = sTrackData + cardData.getTrack2();
                
                int nameDelim = cardData.getAccountName().indexOf("/");  //dividir segun delimitador /
                //Hay delimitador
                if(nameDelim != -1)
                {
                	cardData.setSurname(cardData.getAccountName().substring(0, nameDelim));
                	cardData.setFirstname(cardData.getAccountName().substring(nameDelim + 1));
                }
            }
        }
        
        if (bTrack2)
        {
            // Track 2 alone: digits before '=' are the account, and the next four characters are
            // YYMM; e.g. ";1234=2512" gives account "1234" (';' removed by stripAlpha), year
            // "2025", month "12".
            int nSeperator = trackData.indexOf("=");       //Identificador Track2
            String sCardNumber = trackData.substring(0, nSeperator);
            String sYear = trackData.substring(nSeperator + 1, nSeperator + 3);
            String sMonth = trackData.substring(nSeperator + 3, nSeperator + 5);

            cardData.setAccount(stripAlpha(sCardNumber));
            cardData.setExpMonth(sMonth);
            cardData.setExpYear("20"+ sYear);
          
            
            //Salgo de la pistas1 para tomar todo el Track 2
            if(sTrackData.substring(0, 1).equals("%"))
            	sTrackData = sTrackData.substring(1, sTrackData.length()); //quito el sentinel inicial
        }
        
        return cardData;
    }
    
    /**
     * Returns "" for null; otherwise removes every non-digit, such as sentinels and the leading
     * 'B' format letter.
     */
    private String stripAlpha(String input)
    {
        if (input == null)
        {
            return "";
        }
        else
        {
            return input.replaceAll("[^0-9]", "");
        }
    }
    
    
    /**
     * Runs parse on one sample swipe that uses the substitute separator characters and prints the
     * result.
     */
    public static void main(String[] args) {
		CardTrackParser p = new CardTrackParser();
		String track = "%B501057000000000001&GOMEZ ANA LUCIA           &49121200000000840000000000000_ñ501057000000000001¡491212000000008400_"; 
		CardData data = p.parse(track);
		
		System.out.println(data);
	}
}
