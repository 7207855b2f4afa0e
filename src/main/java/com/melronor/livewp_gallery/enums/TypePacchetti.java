package com.melronor.livewp_gallery.enums;

import com.badlogic.gdx.Gdx;
import com.melronor.livewp_gallery.exceptions.ChecksumException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * The enum Type pacchetti.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum TypePacchetti {
    /**
     * The San valentino pack 1.
     */
    san_valentino_pack1(new String[]{"san_valentino/cuori.txt","san_valentino/cuori.png",
            "san_valentino/sfondo.jpg","san_valentino/cuoreMask.png","san_valentino/cuoreModel.json"},
            new String[]{"3C09541F712CBB8BE66A05D8854C9771","235C83032F7B4F1ADEDF90E798C858A3",
                    "09F7A1744080E788275AC0EA19AE9F4E","6B2F70C1765F2B66B75855EE3828CD56",
                    "5F49653396579C7CC0D0BEB4197E99B0"}, "san_valentino_pack1", 1, "cuore", 1001, true,true),
    /**
     * The Pasqua uova pack 1.
     */
    pasqua_uova_pack1 (new String[]{"pasqua/uova_pack1.txt","pasqua/uova_pack1.png",
            "pasqua/uova_pack1_sfondo.jpg","pasqua/uova_pack1_mask.png","pasqua/uova_pack1_model.json"},
            new String[]{"619ACC53C8C90517FF74FB9419C5A37F","0953B3080ED4B1EE0D1DA6FDCAC063BB",
                    "E0C176D07A5AEEA8A37E4E0E083269D9","9D171A36F910A9738CC0155CCE3C58C1",
                    "CC5E7CD15CE0CB0D8BC015890822FF2F"}, "pasqua_uova_pack1", 11, "uovo_", 1002, false,false),
    /**
     * The Pasqua uova pack 2.
     */
    pasqua_uova_pack2 (new String[]{"pasqua/uova_pack2.txt","pasqua/uova_pack2.png",
            "pasqua/uova_pack2_sfondo.png","pasqua/uova_pack2_mask.png","pasqua/uova_pack2_model.json"},
            new String[]{"FB0EE2464FD87DCDDA7D2FAC954D1068","4A9A9611806206969A86E18A2E644691",
                    "323274D6953636CD0E8A727D2E4C1C95","3EB6263089BB371E32B9A2ED380FE26C",
                    "CC5E7CD15CE0CB0D8BC015890822FF2F"}, "pasqua_uova_pack2", 5, "uovo_", 1003, false,false),
    /**
     * The Summer pack 1.
     */
    summer_pack1 (new String[]{"summer/summer_pack1.txt","summer/summer_pack1.png",
            "summer/summer_pack1_sfondo.png","summer/summer_pack1_mask.png","summer/summer_pack1_model.json"},
            new String[]{"F2A55F320F5E6FCE89FE846E33763259","98329428BF56CD487BCAFC8CF44626C2",
                    "E0F8F4E33B472684C41A2AB82D9DD0BA","1A9902A15C6A5B670675C06F8880F010",
                    "C6B802F9ED18229EF0AB0409BE79417E"}, "summer_pack1", 10, "gelato_", 1004, false,false),
    /**
     * The Toys pack 1.
     */
    toys_pack1 (new String[]{"toys/toys_pack1.txt","toys/toys_pack1.png",
            "toys/toys_pack1_sfondo.png","toys/toys_pack1_mask.png","toys/toys_pack1_model.json"},
            new String[]{"7C2F2FC8D573DFB3026AC3F9D112758A","BAC7BB1632144B43178710E6D5B4F141",
                    "ED41DAC07183FCCB147D19A25BCA2FDE","73CE477781DF4994F3D7B4ED8DDADC6C",
                    "3E317F2130A26CCEAE9525F6737099E8"}, "toys_pack1", 5, "mostro_", 1005, false,false),
    /**
     * The Brazil 2014 pack 1.
     */
    brazil2014_pack1 (new String[]{"brazil2014/brazil2014_pack1.txt","brazil2014/brazil2014_pack1.png",
            "brazil2014/brazil2014_pack1_sfondo.png","brazil2014/brazil2014_pack1_mask.png",
            "brazil2014/brazil2014_pack1_model.json"},
            new String[]{"BCD8890E0CEF806C06986025F1179C1C","88D72F6FD6B4C182FA7F5EE0265F0072",
                    "2E180F04E18382C15CE3BD6EC3F0FFD7","3E8BB8ED9C3C5BD6B8B2C9A6C017ABED",
                    "9D804B239BDEA23C1FA86C55BF1C9650"}, "brazil2014_pack1", 10, "omino_", 1006, false,false),
    /**
     * The Brazil 2014 pack 2.
     */
    brazil2014_pack2 (new String[]{"brazil2014/brazil2014_pack2.txt","brazil2014/brazil2014_pack2.png",
            "brazil2014/brazil2014_pack2_sfondo.png","brazil2014/brazil2014_pack2_mask.png",
            "brazil2014/brazil2014_pack2_model.json"},
            new String[]{"8C971F10622526BDAFD69333ABB0EEC7","2F9D52F5876191370A5B3655EF3ADF3B",
                    "B9498B388BE671C50D2502E38F2B554F","345734CA55493BC186BBD508AB6A5740",
                    "D96CAFC68379D6E41DD3D2423FFDF359"}, "brazil2014_pack2", 7, "elemento_", 1007, false,false),
    /**
     * The Urban pack 1.
     */
    urban_pack1 (new String[]{"urban/urban_pack1.txt","urban/urban_pack1.png",
            "urban/urban_pack1_sfondo.png","urban/urban_pack1_mask.png","urban/urban_pack1_model.json"},
            new String[]{"56AEBF40DF47FD4669FAAA3286C737E9","0A6B9583CDA3E33D9358DD87BF2882A6",
                    "6A86557EA31E3B6FDEB48EE799686DCC","FBC5CC46BB097E8D6E367D39FB586300",
                    "71301F7328A43F6CBC63BE44487A9BAC"}, "urban_pack1", 10, "elemento_", 1008, false,false),
    /**
     * The Urban pack 2.
     */
    urban_pack2 (new String[]{"urban/urban_pack2.txt","urban/urban_pack2.png",
            "urban/urban_pack2_sfondo.png","urban/urban_pack2_mask.png","urban/urban_pack2_model.json"},
            new String[]{"30FD0C2A60BD6278A3BCF67B37F533E8","31228F668630AC7E6DD901FE99A1E3A4",
                    "CD84791D0219BB11D3FCF30BA08F68F7","C78B663D44CC1F7706FD575372CB4CE5",
                    "5AE2A39F7D61D14A7BC3372F54DCF399"}, "urban_pack2", 16, "elemento_", 1009, false,false)
    ;

    /**
     * Printing or concatenating a pack gives its SKU name. Each skuname here equals its constant
     * name, so valueOf(toString()) returns the same constant.
     */
    @Override
    public final String toString() {
        return skuname;
    }

    /*PRIVATE UTILITY FUNCTIONS*/
    /**
     * Calcola l'md5 del byte array e lo converte in stringa esadecimale maiuscola
     * @param b byte ricevuti come parametro
     * @return String rappresentante esadecimale dell'md5 del byte[]
     */
    private static String md5Hex(byte[] b) {
        // MD5 always produces 16 bytes, so a successful digest becomes 32 hex characters to
        // compare with the stored checksums.
        StringBuilder result = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte [] bytes = md.digest(b);
            for (byte by : bytes){
                // Integer.toHexString drops leading zeros, so bytes below 0x10 get a "0" prefix.
                // For example, 0x0A becomes "0A" rather than "A", which keeps every byte two
                // characters wide.
                if((by & 0xff)<0x10)
                    result.append("0").append(Integer.toHexString((by & 0xFF)));
                else result.append(Integer.toHexString(by&0xFF));
            }
        } catch (NoSuchAlgorithmException e) { e.printStackTrace(); } catch (NoClassDefFoundError e) { e.printStackTrace(); }
        // The stored checksums are uppercase and are compared with case-sensitive equals, so
        // lowercase hex would never match.
        return result.toString().toUpperCase();
    }

    /*VARIABILI*/
    /**
     * Ritorna il nome delle forme associate al pack di sprite
     */
    private final String formeName;
    /**
     * Ritorna se il pacchetto è acquistato o non ancora acquistato
     */
    private boolean acquistato;
    /**
     * Ritorna se il pacchetto è gratuito o a pagamento
     */
    private final boolean isFree;
    /**
     * Ritorna il numero di Sprite contenuti nel pacchetto
     */
    private final int numSprites;
    /**
     * Nomi dei file del pacchetto: atlas di testo, atlas immagine, sfondo, maschera, modelli
     */
    private final String[] filenames;
    /**
     * Lista di checksum tiene le md5 hex dei file abbinati per controllare che non sia stato tamperato
     */
    private final String[] checksums;
    /**
     * Ritorna il nome del SKU del pacchetto
     */
    private final String skuname;
    /**
     * Ritorna il codice del SKU
     */
    private final int skucode;

    /*INIZIALIZZAZIONE STATICA*/
    private static Set skuSet;
    static{
        skuSet = new HashSet();
        skuSet.add(san_valentino_pack1.skuname);
        skuSet.add(pasqua_uova_pack1.skuname);
        skuSet.add(pasqua_uova_pack2.skuname);
        skuSet.add(summer_pack1.skuname);
        skuSet.add(toys_pack1.skuname);
        skuSet.add(brazil2014_pack1.skuname);
        skuSet.add(brazil2014_pack2.skuname);
        skuSet.add(urban_pack1.skuname);
    }

    /*COSTRUTTORE*/
    /**
     * Default constructor
     * @param filenames nome dei file atlas di testo/atlas immagine/sfondo/maschera/modelli (in quest'ordine)
     * @param checksums md5 associato a ogni file
     * @param skuname nome del prodotto
     * @param numSprites numero Sprite contenuti nel pacchetto
     * @param formeName Nome del gruppo di Forme presenti negli sprites
     * @param skucode codice del prodotto
     * @param isFree Se il prodotto è gratuito
     * @param acquistato Stato iniziale di acquisto del prodotto
     */
    TypePacchetti(String[] filenames, String[] checksums, String skuname, int numSprites, String formeName, int skucode, boolean isFree, boolean acquistato) {
        // filenames and checksums are paired by index. Both must keep the order text atlas, image
        // atlas, background, mask, models, because getFilename relies on that order. The two
        // Easter packs expect the same model checksum, so their model files must stay
        // byte-identical.
        this.numSprites = numSprites;
        this.filenames = filenames;
        this.checksums = checksums;
        this.skuname = skuname;
        this.skucode = skucode;
        this.isFree = isFree;
        this.acquistato = acquistato;
        this.formeName = formeName;
    }

    /*METODI*/
    /**
     * @param filename filename del file corrispondente a quella TypeFilenames
     * @return true se il file appartiene al pacchetto e l'md5 corrisponde a quello ufficiale del file
     * @throws ChecksumException se l'md5 del file non corrisponde
     */
    public final boolean verifyFile(String filename) throws ChecksumException {
        // false means the name is not in this pack and nothing is read. A listed file either
        // returns true or throws.
        boolean ans = false;
        for (int i=0;i<filenames.length;++i){
            // The match is exact and case-sensitive against the stored path, e.g.
            // "pasqua/uova_pack1.txt".
            if (filenames[i].equals(filename)) {
                ans = true;
                // Only the matching file is hashed, and it is read whole into memory first.
                String checkTest = md5Hex(Gdx.e.internal(filename).readBytes());
                // The expected checksum is the one at the same index as the matched filename.
                if (! checksums[i].equals(checkTest))
                    throw new ChecksumException("Checksum errato "
                            + "durante il testo del file: "+filename);
                // The loop stops at the first match, so a repeated filename would only be checked
                // against its first checksum.
                break;
            }
        }
        return ans;
    }

    /**
     * This returns the internal array itself. Changing an element changes what verifyFile and
     * getFilename see for every user of this constant.
     */
    public final String[] getFilenames() { return filenames; }
    /**
     * @param tf tipo di file (che identifica un indice fra 0-4)
     * @return Il filename identificato come quell'indice
     */
    public final String getFilename(TypeFilenames tf){
        // The array index comes from this switch, not from tf.ordinal(). mask is declared before
        // background in TypeFilenames (ordinal 2) but sits at index 3 here. A null tf throws
        // NullPointerException at the switch.
        int ans = 0;
        switch (tf){
            case atlas_text: ans=0; break; case atlas_image: ans = 1; break;
            case background: ans = 2; break; case mask: ans = 3; break; case models: ans = 4; break;
        }
        return filenames[ans];
    }
    /**
     * @return stringa rappresentante lo SKU
     */
    public final String getSkuname() { return skuname; }
    /**
     * @return Codice del SKU
     */
    public final int getSkucode(){ return skucode; }

    public final String getFormeName(){ return formeName; }

    public final int getNumSprites() {return numSprites;}

    public final boolean isFree() { return isFree; }

    /**
     * Purchase state is shared by every user of the constant. It starts from the constructor value
     * each time the class is loaded.
     */
    public final boolean getAcquistato(){ return acquistato; }

    /**
     * @param state: imposta lo stato del pacchetto a quello passato per parametro
     */
    public final void setAcquistato(boolean state){ acquistato = state; }

    /*METODI STATICI*/
    /**
     * @param sku ricevuto come input
     * @return tipo di pacchetto, associato al sku
     */
    public static TypePacchetti fromSku(String sku){
        for(TypePacchetti t:TypePacchetti.values()){
            // The comparison ignores case, so "URBAN_PACK1" finds urban_pack1. A null sku never
            // matches.
            if (t.skuname.equalsIgnoreCase(sku))
                return t;
        }
        // Any unknown or null SKU returns san_valentino_pack1, the pack built as free and already
        // purchased.
        return san_valentino_pack1;
    }

}
