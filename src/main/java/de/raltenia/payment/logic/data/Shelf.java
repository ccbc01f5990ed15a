/*
 * Mutable, ordered collection of ShelfItem entries that Gson fills from the "products" array and
 * that travels through an Android Parcel as a Parcelable array. Writing turns the list into a
 * ShelfItem array. Reading casts each element back and rebuilds a LinkedList, so add keeps working
 * on a restored shelf.
 */
package de.raltenia.payment.logic.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Items on a shelf.
 * 
 */
public class Shelf implements Parcelable, Iterable<ShelfItem>
{
	@SerializedName("products")
	List<ShelfItem>	items;

	public Shelf()
	{
		this(new LinkedList<ShelfItem>());
	}

	public Shelf(List<ShelfItem> pItems)
	{
		items = pItems;
	}

	/**
	 * Every element read must be a ShelfItem; otherwise the cast below throws ClassCastException.
	 */
	public Shelf(Parcel pData)
	{
		Parcelable[] itemParcelable = pData.readParcelableArray(this.getClass().getClassLoader());

		ShelfItem[] shelfItems = new ShelfItem[itemParcelable.length];

		for (int i = 0; i < itemParcelable.length; i++)
			shelfItems[i] = (ShelfItem) itemParcelable[i];

		// Copied into a LinkedList because Arrays.asList is fixed-size, and add would throw
		// UnsupportedOperationException on it.
		items = new LinkedList<ShelfItem>(Arrays.asList(shelfItems));

	}

	public void add(ShelfItem pItem)
	{
		items.add(pItem);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * A read-only view, not a copy: items added later through add show up in it.
	 */
	public List<ShelfItem> getAll()
	{
		return Collections.unmodifiableList(items);
	}

	@Override
	public Iterator<ShelfItem> iterator()
	{
		// Iterates the backing list directly, so removing through this iterator changes the shelf.
		return items.iterator();
	}

	public int size()
	{
		return items.size();
	}

	@Override
	public void writeToParcel(Parcel pDest, int pFlags)
	{
		ShelfItem[] itemParcelable = new ShelfItem[items.size()];
		items.toArray(itemParcelable);

		pDest.writeParcelableArray(itemParcelable, pFlags);
	}
	
	

	public static final Parcelable.Creator<Shelf>	CREATOR	= new Creator<Shelf>()
															{

																@Override
																public Shelf createFromParcel(Parcel pSource)
																{
																	return new Shelf(pSource);
																}

																@Override
																public Shelf[] newArray(int pSize)
																{
																	return new Shelf[pSize];
																}
															};
}
