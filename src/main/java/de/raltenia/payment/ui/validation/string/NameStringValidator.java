/*
 * Checks a name entered in the UI. After trimming it must hold at least two characters. Every
 * character must be a Latin letter, including many accented and special forms, or a hyphen,
 * underscore, space or apostrophe form, matched case-insensitively by the base class.
 */
package de.raltenia.payment.ui.validation.string;

import android.content.res.Resources;

import de.talnetec.androidphone.R;

public class NameStringValidator extends StringValidator {

    public NameStringValidator(Resources resources, String string) {
        super(resources, string, 2,
                "^([a-zA-Z\\-_ ’'‘ÆÐƎƏƐƔĲŊŒẞÞǷȜæðǝəɛɣĳŋœĸſßþƿȝĄƁÇĐƊĘĦĮƘŁØƠŞȘŢȚŦŲƯY̨Ƴąɓçđɗęħįƙłøơşșţțŧųưy̨ƴÁÀÂÄǍĂĀÃÅǺĄÆǼǢƁĆĊĈČÇĎḌĐƊÐÉÈĖÊËĚĔĒĘẸƎƏƐĠĜǦĞĢƔáàâäǎăāãåǻąæǽǣɓćċĉčçďḍđɗðéèėêëěĕēęẹǝəɛġĝǧğģɣĤḤĦIÍÌİÎÏǏĬĪĨĮỊĲĴĶƘĹĻŁĽĿʼNŃN̈ŇÑŅŊÓÒÔÖǑŎŌÕŐỌØǾƠŒĥḥħıíìiîïǐĭīĩįịĳĵķƙĸĺļłľŀŉńn̈ňñņŋóòôöǒŏōõőọøǿơœŔŘŖŚŜŠŞȘṢẞŤŢṬŦÞÚÙÛÜǓŬŪŨŰŮŲỤƯẂẀŴẄǷÝỲŶŸȲỸƳŹŻŽẒŕřŗſśŝšşșṣßťţṭŧþúùûüǔŭūũűůųụưẃẁŵẅƿýỳŷÿȳỹƴźżžẓ]+$)");
    }

    @Override
    public String getErrorString() {
        // The checks run in order, so a blank name reports the empty message first; "A" gives the
        // too-short message, "Al3x" the wrong-symbols one, and null means valid.
        return isEmpty() ? getResources().getString(R.string.input_validation_msg_nonempty)
                : !validLength() ? getResources().getString(R.string.name_short)
                : !validFormat() ? getResources().getString(R.string.entry_incorrect_symbols)
                : null;
    }
}
