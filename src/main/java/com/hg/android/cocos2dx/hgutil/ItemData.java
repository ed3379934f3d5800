/*
 * Holds one store item: an identifier and a consumable flag fixed at construction, plus a price,
 * currency and name filled in later by setters. Until they are set, the price is 0.0 and the
 * strings are null.
 */
package com.hg.android.cocos2dx.hgutil;

public class ItemData
{
	final String itemIdentifier;
	final boolean isConsumeable;

	private double itemPrice;
	private String  itemCurrency;
	private String  itemName;

	public ItemData(String itemIdentifier, boolean isConsumeable)
	{
		this.itemIdentifier = itemIdentifier;
		this.isConsumeable = isConsumeable;
	}

	public String getItemCurrency()
	{
		return itemCurrency;
	}

	public String getItemName()
	{
		return itemName;
	}

	public double getItemPrice()
	{
		return itemPrice;
	}

	public void setItemCurrency(String itemCurrency)
	{
		this.itemCurrency = itemCurrency;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public void setItemPrice(double itemPrice)
	{
		this.itemPrice = itemPrice;
	}
}
