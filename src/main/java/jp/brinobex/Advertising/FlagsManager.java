/*
 * Holds short string codes for ad providers; several of the same values, such as "N", "I" and
 * "AG", also appear as private constants in the managers.
 */
package jp.brinobex.Advertising;

//--------------------------------------------------------------
//
//		広告表示に関するフラグ
//
//--------------------------------------------------------------

public class FlagsManager
{
	public final static String FIVE = "F";
	public final static String NEND = "N";
	public final static String IMOBILE = "I";
	public final static String NENDNATIVE = "NN";
	public final static String ADGENERATION = "AG";
}
