/*
 * Keeps the bought flag of nine content packs in the "acquisti" libGDX preferences store, as 1 or
 * 0 under each sku name. loadPurchases copies the stored flags onto the pack constants, and
 * savePurchase writes one pack's current flag back. The instance fields refer to the same
 * TypePacchetti constants that toString reads directly, so flags set through either route agree.
 */
package com.melronor.livewp_gallery.android.filechooser;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.melronor.livewp_gallery.enums.TypePacchetti;

public final class PackPurchases {
    public final TypePacchetti sanValentinePack1 = TypePacchetti.san_valentino_pack1;
    public final TypePacchetti easterEggsPack1 = TypePacchetti.pasqua_uova_pack1;
    public final TypePacchetti easterEggsPack2 = TypePacchetti.pasqua_uova_pack2;
    public final TypePacchetti summerPack1 = TypePacchetti.summer_pack1;
    public final TypePacchetti toysPack1 = TypePacchetti.toys_pack1;
    public final TypePacchetti brazil2014Pack1 = TypePacchetti.brazil2014_pack1;
    public final TypePacchetti brazil2014Pack2 = TypePacchetti.brazil2014_pack2;
    public final TypePacchetti urbanPack1 = TypePacchetti.urban_pack1;
    public final TypePacchetti urbanPack2 = TypePacchetti.urban_pack2;

    public static void savePurchase(TypePacchetti pack) {
        Preferences preferences = Gdx.app.getPreferences("acquisti");
        // Stores 1 when the pack is bought and 0 otherwise; the flush persists it at once.
        preferences.putInteger(pack.getSkuname(), (pack.getAcquistato()) ? 1 : 0);
        preferences.flush();
    }

    public final void loadPurchases() {
        Preferences preferences = Gdx.app.getPreferences("acquisti");
        for (TypePacchetti pack : getPacks()) {
            // A sku with no stored entry reads as 0, and any value other than 1 also counts as not
            // bought.
            pack.setAcquistato(preferences.getInteger(pack.getSkuname(), 0) == 1);
        }
    }

    public final TypePacchetti[] getPacks() {
        // A new array on each call, in a fixed order: Valentine, two Easter, summer, toys, two
        // Brazil 2014, then two urban.
        return new TypePacchetti[]{sanValentinePack1, easterEggsPack1, easterEggsPack2, summerPack1, toysPack1, brazil2014Pack1, brazil2014Pack2, urbanPack1, urbanPack2};
    }

    @Override
    public final String toString() {
        // Produces one "name: flag" line per pack, nine lines in all, each ending with a newline.
        return TypePacchetti.san_valentino_pack1.toString() + ": " + TypePacchetti.san_valentino_pack1.getAcquistato() + "\n" +
                TypePacchetti.pasqua_uova_pack1.toString() + ": " + TypePacchetti.pasqua_uova_pack1.getAcquistato() + "\n" +
                TypePacchetti.pasqua_uova_pack2.toString() + ": " + TypePacchetti.pasqua_uova_pack2.getAcquistato() + "\n" +
                TypePacchetti.summer_pack1.toString() + ": " + TypePacchetti.summer_pack1.getAcquistato() + "\n" +
                TypePacchetti.toys_pack1.toString() + ": " + TypePacchetti.toys_pack1.getAcquistato() + "\n" +
                TypePacchetti.brazil2014_pack1.toString() + ": " + TypePacchetti.brazil2014_pack1.getAcquistato() + "\n" +
                TypePacchetti.brazil2014_pack2.toString() + ": " + TypePacchetti.brazil2014_pack2.getAcquistato() + "\n" +
                TypePacchetti.urban_pack1.toString() + ": " + TypePacchetti.urban_pack1.getAcquistato() + "\n" +
                TypePacchetti.urban_pack2.toString() + ": " + TypePacchetti.urban_pack2.getAcquistato() + "\n"
                ;
    }
}
