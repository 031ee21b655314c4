/*
 * A DuoquSource over a copy of a string array; getLength is 0 for null input, and getValue returns
 * null for positions past the end.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

public class DuoquFlightNumsDataSource implements DuoquSource{
	
	private String[] mDataSource = null;
	
	public DuoquFlightNumsDataSource(String[] dataSource) {
		if(dataSource != null) {
			// Copies the array, so later changes to the caller's array do not show through.
			mDataSource = (String[])dataSource.clone();
		}
	}

	@Override
	public int getLength() {
		return mDataSource == null ? 0 : mDataSource.length;
	}

	@Override
	public Object getValue(int position) {
		if((mDataSource !=null) && (mDataSource.length>position)) {
			return mDataSource[position];
		}
		return null;
	}

	
}
