/*
 * Single-choice dialog for picking a card reader. init must be called before the dialog is shown:
 * it stores the current reader, the listener and a copy of the available readers with nulls
 * removed. onCreateDialog lists the readers by display name and preselects the current one.
 * Tapping an item records its index, and the positive button reports the reader at that index only
 * when it differs from the current one. setRetainInstance keeps the fields set by init across
 * configuration changes.
 */
package de.raltenia.payment.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import de.raltenia.payment.logic.cardreader.CardReaderType;
import de.raltenia.payment.logic.cardreader.CardReaderUtils;
import de.talnetec.androidphone.R;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ReaderChoiceFragment extends DialogFragment {

	private List<CardReaderType> availableReader;
	private CardReaderType currentReader;
	private ReaderTypeChangedListener readerTypeChangedListener;
	/**
	 * The value -1 means nothing is selected; passed to setSingleChoiceItems it leaves every item
	 * unchecked.
	 */
	private int choosenItem = -1;

	public interface ReaderTypeChangedListener {
		void onReaderTypeChanged(CardReaderType reader);
	}

	public void init(CardReaderType currentReaderType, Collection<CardReaderType> availableReader, ReaderTypeChangedListener readerTypeChangedListener){
		this.currentReader = currentReaderType;
		this.readerTypeChangedListener = readerTypeChangedListener;
		// Nulls are filtered out so each dialog item index matches a position in this list.
		this.availableReader = getReaders(availableReader);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Collection<String> readerNames = new LinkedList<String>();
		setRetainInstance(true);
		
		int counter = 0;
		for (CardReaderType reader : this.availableReader) {
			readerNames.add(CardReaderUtils.getNameStringId(getResources() , reader));
			// Readers are compared by reference; the matching position becomes the preselected
			// item.
			if(currentReader != null && reader == currentReader){
				this.choosenItem = counter;
			}
			counter++;
		}
		
		DialogChoice dialogChoice = new DialogChoice();
		return new AlertDialog.Builder(getActivity(), R.style.ThemeAlertDialog)
		.setCancelable(true)
		.setTitle(R.string.set_reader_type)
		.setSingleChoiceItems(readerNames.toArray(new String[readerNames.size()]), choosenItem, new SelectionChangedListener())
		.setPositiveButton(getString(R.string.alert_set_reader_positive),dialogChoice)
		.setNegativeButton(getString(R.string.alert_set_reader_negative),dialogChoice)
		.create();
	}
	
	private List<CardReaderType> getReaders(Collection<CardReaderType> availableReader) {
		return Lists.newLinkedList(
			Collections2.filter(
					availableReader, new Predicate<CardReaderType>() {
					@Override
					public boolean apply(CardReaderType input) {
						return input != null;
					}
				}));
	}
	
	private final class SelectionChangedListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This only records the index; nothing is reported until the positive button is
			// pressed.
			ReaderChoiceFragment.this.choosenItem = which;
		}
	}

	private final class DialogChoice implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// The negative button, or the positive button with nothing chosen, does nothing.
			if(whichButton == DialogInterface.BUTTON_POSITIVE && choosenItem >= 0){
				CardReaderType newReaderType = availableReader.get(choosenItem);
				// Example: the current reader is at index 1, the user picks index 1 and confirms,
				// and no callback is sent.
				if((currentReader == null || newReaderType != currentReader) && readerTypeChangedListener != null){
					readerTypeChangedListener.onReaderTypeChanged(newReaderType);
				} 
			}
		}
	}
}
