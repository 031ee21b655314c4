/*
 * Wraps each insert, update and delete in its own transaction unless the call comes from inside
 * applyBatch on the same thread. A ThreadLocal flag marks that case, and then the operations join
 * the batch's single transaction. Subclass code records changed Uris with addPendingUri, and
 * notifyPendingUris sends them once the outer operation ends. The database field is set again
 * before each transaction so the internal methods can use it.
 */
package com.meizu.assistant.tools;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link ContentProvider} base class that runs inserts, updates, deletes and
 * {@link #applyBatch(ArrayList)} inside SQL transactions on a
 * {@link SQLiteOpenHelper}, and notifies the pending {@link Uri}s afterwards.
 * <p/>
 * Subclasses must implement {@link #createOpenHelper(Context)},
 * {@link #insertInternal(Uri, ContentValues, boolean)},
 * {@link #updateInternal(Uri, ContentValues, String, String[], boolean)},
 * {@link #deleteInternal(Uri, String, String[], boolean)}, as well as all the
 * other {@link ContentProvider} abstract methods (not in transaction).
 * <p/>
 * The result of {@link #shouldNotifyChange(Uri)} is passed to the internal
 * methods; only when it is false may {@link #shouldNotifyDescendants(Uri)}
 * enable the sync flag of
 * {@link ContentResolver#notifyChange(Uri, android.database.ContentObserver, boolean)}.
 */
public abstract class SQLiteContentProvider extends ContentProvider
{

	/**
	 * Set to the writable database by insert, bulkInsert, update, delete and applyBatch; it is
	 * shared by all threads of the provider.
	 */
	protected SQLiteDatabase database;
	/**
	 * Per-thread flag, so a batch on one thread does not stop another thread's single operations
	 * from opening their own transactions.
	 */
	private final ThreadLocal<Boolean> batchActive = new ThreadLocal<Boolean>();
	private SQLiteOpenHelper openHelper;
	/**
	 * A set, so a Uri added several times during one operation is notified once.
	 */
	private Set<Uri> pendingUris;

	@Override
	public boolean onCreate()
	{
		openHelper = createOpenHelper(getContext());
		pendingUris = new HashSet<Uri>();
		// This clears the flag only for the thread running onCreate.
		batchActive.remove();
		return true;
	}

	/**
	 * Fully implement me. This is used to create the
	 * {@link SQLiteOpenHelper} we'll deal with in this class.
	 */
	public abstract SQLiteOpenHelper createOpenHelper(Context context);

	/**
	 * Override me if needed. The result is passed to the internal methods
	 * for this Uri.
	 */
	public boolean shouldNotifyChange(Uri uri)
	{
		return false;
	}

	/**
	 * Fully implement me. This will run in a transaction.
	 */
	public abstract Uri insertInternal(Uri uri, ContentValues values, boolean callerIsSyncAdapter);

	/**
	 * Fully implement me. This will run in a transaction.
	 */
	public abstract int updateInternal(Uri uri, ContentValues values, String selection,
			String[] selectionArgs, boolean callerIsSyncAdapter);

	/**
	 * Fully implement me. This will run in a transaction.
	 */
	public abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs,
			boolean callerIsSyncAdapter);

	/**
	 * Adds a Uri to be notified once the current operation has finished.
	 */
	protected void addPendingUri(Uri uri)
	{
		synchronized (pendingUris)
		{
			pendingUris.add(uri);
		}
	}

	/**
	 * Override me if needed.
	 */
	protected boolean shouldNotifyDescendants(Uri uri)
	{
		return false;
	}

	/**
	 * Returns the {@link SQLiteOpenHelper} created in {@link #onCreate()}.
	 */
	public SQLiteOpenHelper getOpenHelper()
	{
		return openHelper;
	}

	private boolean isInBatch()
	{
		// Returns false when this thread has never set the flag.
		return (batchActive.get() != null) && batchActive.get();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri result = null;
		boolean syncToNetwork = shouldNotifyChange(uri);
		if (!isInBatch())
		{
			database = openHelper.getWritableDatabase();
			database.beginTransaction();
			try
			{
				result = insertInternal(uri, values, syncToNetwork);
				database.setTransactionSuccessful();
			}
			finally
			{
				database.endTransaction();
			}
			// Notification happens after the transaction ends, even when the internal method added
			// Uris but threw; in that case this line is skipped by the exception.
			notifyPendingUris(syncToNetwork);
		}
		else
		{
			// Inside a batch, the Uris this call adds are notified by applyBatch's finally block.
			result = insertInternal(uri, values, syncToNetwork);
		}
		return result;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		// Returns the array length whatever insertInternal returned. The batch flag is not
		// checked, so bulkInsert always opens its own transaction.
		int numValues = values.length;
		boolean syncToNetwork = shouldNotifyChange(uri);
		database = openHelper.getWritableDatabase();
		database.beginTransaction();
		try
		{
			for (int i = 0; i < numValues; i++)
			{
				insertInternal(uri, values[i], syncToNetwork);
				// When another thread is waiting, this commits the rows inserted so far and starts
				// a new transaction, so a later failure rolls back only the rows after the last
				// yield.
				database.yieldIfContendedSafely();
			}
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
		notifyPendingUris(syncToNetwork);
		return numValues;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = 0;
		boolean syncToNetwork = shouldNotifyChange(uri);
		if (!isInBatch())
		{
			database = openHelper.getWritableDatabase();
			database.beginTransaction();
			try
			{
				count = updateInternal(uri, values, selection, selectionArgs, syncToNetwork);
				database.setTransactionSuccessful();
			}
			finally
			{
				database.endTransaction();
			}
			notifyPendingUris(syncToNetwork);
		}
		else
		{
			count = updateInternal(uri, values, selection, selectionArgs, syncToNetwork);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = 0;
		boolean syncToNetwork = shouldNotifyChange(uri);
		if (!isInBatch())
		{
			database = openHelper.getWritableDatabase();
			database.beginTransaction();
			try
			{
				count = deleteInternal(uri, selection, selectionArgs, syncToNetwork);
				database.setTransactionSuccessful();
			}
			finally
			{
				database.endTransaction();
			}
			notifyPendingUris(syncToNetwork);
		}
		else
		{
			count = deleteInternal(uri, selection, selectionArgs, syncToNetwork);
		}
		return count;
	}

	/**
	 * Runs every operation in one transaction. Each operation.apply calls back into insert, update
	 * or delete, which see the batch flag and skip their own transactions; results are passed
	 * along so later operations can use earlier ones as back references.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException
	{
		ContentProviderResult[] results = null;
		boolean syncToNetwork = false;
		database = openHelper.getWritableDatabase();
		int yieldPerOperations = 0;
		int yieldCount = 0;
		database.beginTransaction();
		try
		{
			batchActive.set(true);
			int numOperations = operations.size();
			results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++)
			{
				yieldPerOperations++;
				// Counts operations since the last yield point and checks before each one is
				// applied. With no allowed yields, operations at indices 0 to 498 run, and the one
				// at index 499 brings the count to 500 and throws. yieldCount is passed with the
				// exception.
				if (yieldPerOperations >= 500)
				{
					throw new OperationApplicationException("Too many content provider "
							+ "operations between yield points. The maximum number of operations "
							+ "per yield point is 500", yieldCount);
				}
				ContentProviderOperation operation = operations.get(i);
				// Once any operation's Uri passes shouldNotifyChange, the flag stays true for the
				// whole batch.
				if (!syncToNetwork)
				{
					Uri uri = operation.getUri();
					if (shouldNotifyChange(uri))
					{
						syncToNetwork = true;
					}
				}
				// Yield points reset the count even when no other thread was waiting; 4000 ms is
				// passed as the delay to sleep after an actual yield.
				if (i > 0 && operation.isYieldAllowed())
				{
					boolean yielded = database.yieldIfContendedSafely(4000L);
					yieldPerOperations = 0;
					if (yielded)
					{
						yieldCount++;
					}
				}
				results[i] = operation.apply(this, results, i);
			}
			database.setTransactionSuccessful();
		}
		finally
		{
			// On an exception, endTransaction runs without setTransactionSuccessful and rolls back
			// the work since the last yield.
			batchActive.set(false);
			database.endTransaction();
			// Pending Uris are notified whether or not the batch succeeded
			notifyPendingUris(syncToNetwork);
		}
		return results;
	}

	protected void notifyPendingUris(boolean syncToNetwork)
	{
		Set<Uri> pendingClone = null;
		// The set is copied and cleared under the lock so that notifyChange runs without holding
		// it and Uris added meanwhile wait for the next call.
		synchronized (pendingUris)
		{
			pendingClone = new HashSet<Uri>(pendingUris);
			pendingUris.clear();
		}
		ContentResolver resolver = getContext().getContentResolver();
		for (Uri uri : pendingClone)
		{
			resolver.notifyChange(uri, null, syncToNetwork ? false : shouldNotifyDescendants(uri));
		}
	}
}
