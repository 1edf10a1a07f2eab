/*
 * Maps six fixed store product names to numeric id strings. Any other input returns null, and a
 * null input throws NullPointerException from the string switch.
 */
package jp.co.obranix.framework;

public class ProductID
{
	public String ChangeID (String input)
	{
		String ProductID = null;

		switch (input)
		{
			case "120rz.tw.com.milelix.mf":
				ProductID = "19101";
				break;
			case "360rz.tw.com.milelix.mf":
				ProductID = "19102";
				break;
			case "600rz.tw.com.milelix.mf":
				ProductID = "19103";
				break;
			case "1080rz.tw.com.milelix.mf":
				ProductID = "19104";
				break;
			case "3000rz.tw.com.milelix.mf":
				ProductID = "19105";
				break;
			case "5000rz.tw.com.milelix.mf":
				ProductID = "19106";
				break;
		}

		return ProductID;
	}
}
