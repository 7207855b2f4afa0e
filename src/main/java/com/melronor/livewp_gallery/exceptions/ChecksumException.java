package com.melronor.livewp_gallery.exceptions;

/**
 * The type Checksum exception.
 */
public class ChecksumException extends Exception {

    private final String mistake;

    /**
     * This form passes no message, so getMessage() returns null. The fixed text is kept only in
     * mistake.
     */
    public ChecksumException(){
        super();
        mistake = "Error while reading file...";
    }

    /**
     * Costruttore con un messaggio di errore
     * N.B. Questo comando passa il messaggio alla superclasse.
     * @param str Messaggio di errore da stampare
     */
    public ChecksumException(String str){
        super(str);
        mistake = str; // Salva il messaggio dell'errore.
    }

}
