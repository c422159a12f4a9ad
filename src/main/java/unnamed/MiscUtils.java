/*
 * A set of independent static helpers: releasing several kinds of resources, binary searches over
 * sorted lists of Comparables, string concatenation shortcuts, warning logs through media3 Log,
 * small map builders, and a stage-name lookup. The only shared state is the constant
 * SEQUENCE_1_TO_8, which copySequence reads.
 */
package unnamed;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.media3.common.util.Log;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class MiscUtils {
	public static final int[] SEQUENCE_1_TO_8 = new int[]{1, 2, 3, 4, 5, 6, 7, 8};

	public static void closeResource(AutoCloseable resource) throws Exception {
		if (resource instanceof AutoCloseable) {
			resource.close();
		} else if (resource instanceof ExecutorService) {
			ExecutorService service = (ExecutorService)resource;
			// The shared ForkJoinPool common pool is never shut down here.
			if (service != ForkJoinPool.commonPool()) {
				boolean terminated = service.isTerminated();
				boolean interrupted = false;
				if (!terminated) {
					service.shutdown();
					
					while (true) {
						if (terminated) {
							break;
						}

						try {
							// Waits in one-day slices and never gives up until the service reports
							// it has terminated.
							terminated = service.awaitTermination(1L, TimeUnit.DAYS);
						} catch (InterruptedException e) {
							// The first interruption escalates to shutdownNow once; later ones
							// just keep the wait going. The interrupt status is restored
							// afterwards so the caller still sees it.
							if (!interrupted) {
								service.shutdownNow();
								interrupted = true;
							}
						}
					}

					if (interrupted) {
						Thread.currentThread().interrupt();
					}
				}
			}
		} else if (resource instanceof TypedArray) {
			((TypedArray) resource).recycle();
		} else if (resource instanceof MediaMetadataRetriever) {
			((MediaMetadataRetriever) resource).release();
		} else if (resource instanceof MediaDrm) {
			((MediaDrm) resource).release();
		} else {
			CloseFallback.onUnsupported();
		}
	}

	public static void failIfNotNull(Object value) {
		if (value != null) {
			ErrorReporter.fail();
		}
	}

	public static int hashWith(int start, int factor, String text) {
		// The arithmetic wraps on overflow. Example: hashWith(1, 31, "a") is (97 + 1) * 31 = 3038.
		return (text.hashCode() + start) * factor;
	}

	// Binary search for the last position in [low, size - 1] whose element is not greater than the given one
	public static int findFloorIndex(int index, Object element, List list, int low) {
		// The list must be sorted ascending from low onward. The upward-rounded mid stops the loop
		// from stalling when low = mid. Trace for [1,3,5,7], element 4, low 0: mid 2, where 5 > 4,
		// so high 1; mid 1, where 3 <= 4, so low 1; result 1. When every element is greater, low
		// is still returned, so the caller must check it.
		int high = list.size() - 1;
		while (low < high) {
			// Addition binds tighter than >>>, so this is (low + high + 1) >>> 1; the unsigned
			// shift keeps the midpoint right even if the sum passes Integer.MAX_VALUE.
			int mid = low + high + 1 >>> 1;
			Comparable midVal = (Comparable) list.get(mid);
			Comparable target = (Comparable) element;
			if (midVal.compareTo(target) <= 0) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}

		return low;
	}

	// Binary search for the first position in [0, high] whose element is not less than the given one
	public static int findCeilIndex(int index, Object element, List list, int high) {
		// Trace for [1,3,5,7], element 4, high 3: mid 1, where 3 < 4, so l 2; mid 2, where 5 >= 4,
		// so r 2; result 2. When no element up to high is large enough, high itself is returned.
		int l = 0;
		int r = high;
		while (l < r) {
			int mid = l + r >>> 1;
			Comparable midVal = (Comparable) list.get(mid);
			Comparable target = (Comparable) element;
			if (midVal.compareTo(target) < 0) {
				l = mid + 1;
			} else {
				r = mid;
			}
		}

		return l;
	}

	public static String concatWithNumbers(int first, int second, String prefix, String suffix) {
		// The result is prefix, first, suffix, second in that order: (3, 7, "x=", ",y=")
		// gives "x=3,y=7".
		StringBuilder builder = new StringBuilder(prefix);
		builder.append(first);
		builder.append(suffix);
		builder.append(second);
		return builder.toString();
	}

	public static String concatWithInt(int counter, String prefix) {
		StringBuilder builder = new StringBuilder(prefix);
		builder.append(counter);
		return builder.toString();
	}

	public static String concat(String prefix, String suffix) {
		StringBuilder builder = new StringBuilder(prefix);
		builder.append(suffix);
		return builder.toString();
	}

	public static String concat3(String prefix, String suffix1, String suffix2) {
		StringBuilder builder = new StringBuilder(prefix);
		builder.append(suffix1);
		builder.append(suffix2);
		return builder.toString();
	}

	public static String appendBoth(StringBuilder to, String first, String second) {
		// The caller's builder is modified in place, and its full text is returned.
		to.append(first);
		to.append(second);
		return to.toString();
	}

	public static StringBuilder newBuilderWithInt(String prefix, int counter, String separator) {
		// The builder is returned, not a string, so the caller can keep appending after the
		// separator.
		StringBuilder builder = new StringBuilder(prefix);
		builder.append(counter);
		builder.append(separator);
		return builder;
	}

	public static StringBuilder newBuilder3(String prefix, String suffix1, String suffix2) {
		StringBuilder builder = new StringBuilder(prefix);
		builder.append(suffix1);
		builder.append(suffix2);
		return builder;
	}

	public static void logWarningWithInt(String message, int code, String tag) {
		StringBuilder builder = new StringBuilder(message);
		builder.append(code);
		Log.w(tag, builder.toString());
	}

	public static void logWarningText(String message, String detail, String tag) {
		StringBuilder builder = new StringBuilder(message);
		builder.append(detail);
		Log.w(tag, builder.toString());
	}

	public static HashMap singletonMap(Class key, Provider value) {
		// The returned HashMap is mutable and holds just this one entry.
		HashMap map = new HashMap();
		map.put(key, value);
		return map;
	}

	public static Map unmodifiableCopy(HashMap source) {
		// A copy is wrapped, so later changes to source do not show through the returned map.
		return Collections.unmodifiableMap(new HashMap(source));
	}

	public static void putTwo(int value1, HashMap map, String name1, int value2, String name2) {
		// Both ints are autoboxed to Integer values.
		map.put(name1, value1);
		map.put(name2, value2);
	}

	public static int decrementNonZero(int number) {
		// throw null raises a NullPointerException for zero; any other value drops by one, so 5
		// gives 4 and -1 gives -2.
		if (number == 0) {
			throw null;
		} else {
			return number - 1;
		}
	}

	public static String stageName(int stage) {
		// Codes 1 to 6 map to stage names; anything else gives the four-letter string "null", not
		// a null reference.
		switch (stage) {
			case 1:
				return "INITIALIZE";

			case 2:
				return "RESOURCE_CACHE";

			case 3:
				return "DATA_CACHE";

			case 4:
				return "SOURCE";

			case 5:
				return "ENCODE";

			case 6:
				return "FINISHED";

			default:
				return "null";
		}
	}
	
	
	public static int[] copySequence(int size) {
		// size must be between 0 and 8: copySequence(3) gives {1, 2, 3}, a larger size makes
		// arraycopy throw IndexOutOfBoundsException, and a negative one throws
		// NegativeArraySizeException.
		int[] result = new int[size];
		System.arraycopy(SEQUENCE_1_TO_8, 0, result, 0, size);
		return result;
	}
}
