/*
 * Holds one integer revision constant, implicitly public static final.
 */
package hfl.argentina;

public interface Revision 
{
		int HFL_REVISION = 174;
}
