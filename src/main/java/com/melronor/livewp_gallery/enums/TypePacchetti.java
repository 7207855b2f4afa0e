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
            new String[]{"27B59BBE022C0785BB0E11F42DED7083","B11D1085D7BC88E5AAC8CB3E92D72D30",
                    "0396BFA7642579EBD84B87FB42F22D60","3165E2393595A56596C04EFCEB6D2858",
                    "1CF57C8BAAF060934A84465BBC02A5B8"}, "san_valentino_pack1", 1, "cuore", 1001, true,true),
    /**
     * The Pasqua uova pack 1.
     */
    pasqua_uova_pack1 (new String[]{"pasqua/uova_pack1.txt","pasqua/uova_pack1.png",
            "pasqua/uova_pack1_sfondo.jpg","pasqua/uova_pack1_mask.png","pasqua/uova_pack1_model.json"},
            new String[]{"0B4F515B9A5F549D10B77D8BC5EB3B91","54162E57E5925D6DA1E0DFA195BEC469",
                    "02E8158A7BC077E98910AAA0AD0F9085","3165E2393595A56596C04EFCEB6D2858",
                    "31DB70581D37B8623158CA2469343164"}, "pasqua_uova_pack1", 11, "uovo_", 1002, false,false),
    /**
     * The Pasqua uova pack 2.
     */
    pasqua_uova_pack2 (new String[]{"pasqua/uova_pack2.txt","pasqua/uova_pack2.png",
            "pasqua/uova_pack2_sfondo.png","pasqua/uova_pack2_mask.png","pasqua/uova_pack2_model.json"},
            new String[]{"2271D76270906BE40260FFFF5020FCBC","D97C7664DC069A4B871888F774D19175",
                    "C8868B82758DC588AAF747B818E1A845","3165E2393595A56596C04EFCEB6D2858",
                    "31DB70581D37B8623158CA2469343164"}, "pasqua_uova_pack2", 5, "uovo_", 1003, false,false),
    /**
     * The Summer pack 1.
     */
    summer_pack1 (new String[]{"summer/summer_pack1.txt","summer/summer_pack1.png",
            "summer/summer_pack1_sfondo.png","summer/summer_pack1_mask.png","summer/summer_pack1_model.json"},
            new String[]{"FE3DFD3B431FE9DE95639695F19C6EDF","2779992861B0C633B580212EE91DE0CE",
                    "E30268DDDB863CD75B4C3B8DBFD68B70","3165E2393595A56596C04EFCEB6D2858",
                    "B97D2055F7D8BE47E4D2CB070ACADB88"}, "summer_pack1", 10, "gelato_", 1004, false,false),
    /**
     * The Toys pack 1.
     */
    toys_pack1 (new String[]{"toys/toys_pack1.txt","toys/toys_pack1.png",
            "toys/toys_pack1_sfondo.png","toys/toys_pack1_mask.png","toys/toys_pack1_model.json"},
            new String[]{"D6396A951C6A7EA45B672C22B6BE46D7","248BA8B46B32406D509EB8559F523E3F",
                    "34F519073BA4A14B010C9402093B903A","3165E2393595A56596C04EFCEB6D2858",
                    "EA8D1F27CD2581CC7D02D30ABC1A5E68"}, "toys_pack1", 5, "mostro_", 1005, false,false),
    /**
     * The Brazil 2014 pack 1.
     */
    brazil2014_pack1 (new String[]{"brazil2014/brazil2014_pack1.txt","brazil2014/brazil2014_pack1.png",
            "brazil2014/brazil2014_pack1_sfondo.png","brazil2014/brazil2014_pack1_mask.png",
            "brazil2014/brazil2014_pack1_model.json"},
            new String[]{"5360296D41B6769BFE0AA02CF23600C6","9883397DD01A25C6DC12AF1E5396AB85",
                    "4A879E95BE5F60F816C48FAEABD129A1","3165E2393595A56596C04EFCEB6D2858",
                    "AFBB77197FA2F28002B96029D97DCD17"}, "brazil2014_pack1", 10, "omino_", 1006, false,false),
    /**
     * The Brazil 2014 pack 2.
     */
    brazil2014_pack2 (new String[]{"brazil2014/brazil2014_pack2.txt","brazil2014/brazil2014_pack2.png",
            "brazil2014/brazil2014_pack2_sfondo.png","brazil2014/brazil2014_pack2_mask.png",
            "brazil2014/brazil2014_pack2_model.json"},
            new String[]{"26800D5C4AC6615AE8F750190FF1AF22","611F14DC83B9ABF254FF170C0A92D6CC",
                    "E13E7F482F1AB8EFAC2D507E76AFE24D","3165E2393595A56596C04EFCEB6D2858",
                    "DD26063EDD2AD07663CBC67073303E72"}, "brazil2014_pack2", 7, "elemento_", 1007, false,false),
    /**
     * The Urban pack 1.
     */
    urban_pack1 (new String[]{"urban/urban_pack1.txt","urban/urban_pack1.png",
            "urban/urban_pack1_sfondo.png","urban/urban_pack1_mask.png","urban/urban_pack1_model.json"},
            new String[]{"EE347F970107088C3D99D5FDAA1DBD71","1A63811B0D188BEFFF2ED12332DC4F3B",
                    "EC82AB5ECC2D83385A94DF091E10AAA1","3165E2393595A56596C04EFCEB6D2858",
                    "8F6A69CA663FEEA77391EB57CF418B26"}, "urban_pack1", 10, "elemento_", 1008, false,false),
    /**
     * The Urban pack 2.
     */
    urban_pack2 (new String[]{"urban/urban_pack2.txt","urban/urban_pack2.png",
            "urban/urban_pack2_sfondo.png","urban/urban_pack2_mask.png","urban/urban_pack2_model.json"},
            new String[]{"C6054E7565662746C86BE94D165D74F3","CDD3BAB79591C5733ABDB979391A8131",
                    "55AD4404DA14A72813AA6D4A83BD0050","3165E2393595A56596C04EFCEB6D2858",
                    "226890E544670736D26CB6699566C45E"}, "urban_pack2", 16, "elemento_", 1009, false,false)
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
                String checkTest = md5Hex(Gdx.files.internal(filename).readBytes());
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
