/*
 * Holds one static slot per ad network and passes each lifecycle step to every slot that is not
 * null: prepareNetworks, startNetworks and stopNetworks call prepare, start and stop on the filled
 * slots in one fixed order. As an AdNetworkCallback it also keeps a shared fallback position,
 * which resetFallbackIndex sets back to 0 and getNextFallbackNetwork advances by one before it
 * searches up to maxFallbackIndex for a network to place. A chosen network is marked as a
 * fallback, gets this manager as its callback, and is asked to show itself in a view found inside
 * the ad container. All state is static, so every instance shares it.
 */
package com.mivorio.dev331365.app438468;

import android.app.Activity;
import android.view.View;

public final class AdManager
implements AdNetworkCallback
{
	/**
	 * Each slot starts null; within this class, only the LeadBolt slot is assigned, lazily inside
	 * getNextFallbackNetwork, and the lifecycle methods skip null slots.
	 */
	private static FirstAdNetwork firstNetwork = null;
	private static SecondAdNetwork secondNetwork = null;
	private static ThirdAdNetwork thirdNetwork = null;
	private static NoopAdNetwork noopNetwork = null;
	private static FourthAdNetwork fourthNetwork = null;
	private static LeadBoltAdNetwork leadBoltNetwork = null;
	private static FifthAdNetwork fifthNetwork = null;
	private static NoopAdNetworkD sixthNetwork = null;
	private static SeventhAdNetwork seventhNetwork = null;
	private static NoopAdNetworkE eighthNetwork = null;
	private static NinthAdNetwork ninthNetwork = null;
	private static NoopAdNetworkC tenthNetwork = null;
	private static NoopAdNetworkB eleventhNetwork = null;
	private static TwelfthAdNetwork twelfthNetwork = null;
	/**
	 * Position of the last fallback tried; because it is static, all instances share it, and
	 * resetFallbackIndex puts it back to 0.
	 */
	private static int currentFallbackIndex = 0;
	private static final boolean SHOW_ADS = false;
	private static final boolean DEBUG_ADS = false;
	/**
	 * With SHOW_ADS false this is Math.max(0, 9) = 9, and with it true it is Math.max(1, 9) = 9,
	 * so the search bound is 9 either way.
	 */
	private static final int maxFallbackIndex = Math.max(SHOW_ADS ? 1 : 0, 9);
	private static boolean fallbackEnabled = false;
	
	/**
	 * Calls prepare on each non-null slot in declaration order with the same activity, so callers
	 * need not know which networks exist.
	 */
	static void prepareNetworks(final Activity activity)
	{
		if(firstNetwork != null)
		{
			firstNetwork.prepare(activity);
		}
		
		if(secondNetwork != null)
		{
			secondNetwork.prepare(activity);
		}
		
		if(thirdNetwork != null)
		{
			thirdNetwork.prepare(activity);
		}
		
		if(noopNetwork != null)
		{
			noopNetwork.prepare(activity);
		}
		
		if(fourthNetwork != null)
		{
			fourthNetwork.prepare(activity);
		}
		
		if(leadBoltNetwork != null)
		{
			leadBoltNetwork.prepare(activity);
		}
		
		if(fifthNetwork != null)
		{
			fifthNetwork.prepare(activity);
		}
		
		if(sixthNetwork != null)
		{
			sixthNetwork.prepare(activity);
		}
		
		if(seventhNetwork != null)
		{
			seventhNetwork.prepare(activity);
		}
		
		if(eighthNetwork != null)
		{
			eighthNetwork.prepare(activity);
		}
		
		if(ninthNetwork != null)
		{
			ninthNetwork.prepare(activity);
		}
		
		if(tenthNetwork != null)
		{
			tenthNetwork.prepare(activity);
		}
		
		if(eleventhNetwork != null)
		{
			eleventhNetwork.prepare(activity);
		}
		
		if(twelfthNetwork != null)
		{
			twelfthNetwork.prepare(activity);
		}
		
	}
	

	static void checkNetworks()
	{
		if(firstNetwork != null)
		{
			final FirstAdNetwork network = firstNetwork;
		}
		
		if(secondNetwork != null)
		{
			final SecondAdNetwork network = secondNetwork;
		}
		
		if(thirdNetwork != null)
		{
			final ThirdAdNetwork network = thirdNetwork;
		}
		
		if(noopNetwork != null)
		{
			final NoopAdNetwork network = noopNetwork;
		}
		
		if(fourthNetwork != null)
		{
			final FourthAdNetwork network = fourthNetwork;
		}
		
		if(leadBoltNetwork != null)
		{
			final LeadBoltAdNetwork network = leadBoltNetwork;
		}
		
		if(fifthNetwork != null)
		{
			final FifthAdNetwork network = fifthNetwork;
		}
		
		if(sixthNetwork != null)
		{
			final NoopAdNetworkD network = sixthNetwork;
		}
		
		if(seventhNetwork != null)
		{
			final SeventhAdNetwork network = seventhNetwork;
		}
		
		if(eighthNetwork != null)
		{
			final NoopAdNetworkE network = eighthNetwork;
		}
		
		if(ninthNetwork != null)
		{
			final NinthAdNetwork network = ninthNetwork;
		}
		
		if(tenthNetwork != null)
		{
			final NoopAdNetworkC network = tenthNetwork;
		}
		
		if(eleventhNetwork != null)
		{
			final NoopAdNetworkB network = eleventhNetwork;
		}
		
		if(twelfthNetwork != null)
		{
			final TwelfthAdNetwork network = twelfthNetwork;
		}

	}

	/**
	 * Visits the slots in the same order as prepareNetworks; a network is started only if its slot
	 * is filled at call time.
	 */
	static void startNetworks(final Activity activity)
	{
		if(firstNetwork != null)
		{
			firstNetwork.start(activity);
		}
		
		if(secondNetwork != null)
		{
			secondNetwork.start(activity);
		}
		
		if(thirdNetwork != null)
		{
			thirdNetwork.start(activity);
		}
		
		if(noopNetwork != null)
		{
			noopNetwork.start(activity);
		}
		
		if(fourthNetwork != null)
		{
			fourthNetwork.start(activity);
		}
		
		if(leadBoltNetwork != null)
		{
			leadBoltNetwork.start(activity);
		}
		
		if(fifthNetwork != null)
		{
			fifthNetwork.start(activity);
		}
		
		if(sixthNetwork != null)
		{
			sixthNetwork.start(activity);
		}
		
		if(seventhNetwork != null)
		{
			seventhNetwork.start(activity);
		}
		
		if(eighthNetwork != null)
		{
			eighthNetwork.start(activity);
		}
		
		if(ninthNetwork != null)
		{
			ninthNetwork.start(activity);
		}
		
		if(tenthNetwork != null)
		{
			tenthNetwork.start(activity);
		}

		if(eleventhNetwork != null)
		{
			eleventhNetwork.start(activity);
		}
		
		if(twelfthNetwork != null)
		{
			twelfthNetwork.start(activity);
		}

	}
	
	static void checkNetworksAgain()
	{
		if(firstNetwork != null)
		{
			final FirstAdNetwork network = firstNetwork;
		}
		
		if(secondNetwork != null)
		{
			final SecondAdNetwork network = secondNetwork;
		}
		
		if(thirdNetwork != null)
		{
			final ThirdAdNetwork network = thirdNetwork;
		}
		
		if(noopNetwork != null)
		{
			final NoopAdNetwork network = noopNetwork;
		}
		
		if(fourthNetwork != null)
		{
			final FourthAdNetwork network = fourthNetwork;
		}
		
		if(leadBoltNetwork != null)
		{
			final LeadBoltAdNetwork network = leadBoltNetwork;
		}
		
		if(fifthNetwork != null)
		{
			final FifthAdNetwork network = fifthNetwork;
		}
		
		if(sixthNetwork != null)
		{
			final NoopAdNetworkD network = sixthNetwork;
		}
		
		if(seventhNetwork != null)
		{
			final SeventhAdNetwork network = seventhNetwork;
		}
		
		if(eighthNetwork != null)
		{
			final NoopAdNetworkE network = eighthNetwork;
		}
		
		if(ninthNetwork != null)
		{
			final NinthAdNetwork network = ninthNetwork;
		}
		
		if(tenthNetwork != null)
		{
			final NoopAdNetworkC network = tenthNetwork;
		}
		
		if(eleventhNetwork != null)
		{
			final NoopAdNetworkB network = eleventhNetwork;
		}
		
		if(twelfthNetwork != null)
		{
			final TwelfthAdNetwork network = twelfthNetwork;
		}

	}

	/**
	 * Stops each non-null network in the same order used to start them, with the activity that is
	 * passed in.
	 */
	static void stopNetworks(final Activity activity)
	{
		if(firstNetwork != null)
		{
			firstNetwork.stop(activity);
		}
		
		if(secondNetwork != null)
		{
			secondNetwork.stop(activity);
		}
		
		if(thirdNetwork != null)
		{
			thirdNetwork.stop(activity);
		}
		
		if(noopNetwork != null)
		{
			noopNetwork.stop(activity);
		}
		
		if(fourthNetwork != null)
		{
			fourthNetwork.stop(activity);
		}
		
		if(leadBoltNetwork != null)
		{
			leadBoltNetwork.stop(activity);
		}
		
		if(fifthNetwork != null)
		{
			fifthNetwork.stop(activity);
		}
		
		if(sixthNetwork != null)
		{
			sixthNetwork.stop(activity);
		}
		
		if(seventhNetwork != null)
		{
			seventhNetwork.stop(activity);
		}
		
		if(eighthNetwork != null)
		{
			eighthNetwork.stop(activity);
		}
		
		if(ninthNetwork != null)
		{
			ninthNetwork.stop(activity);
		}
		
		if(tenthNetwork != null)
		{
			tenthNetwork.stop(activity);
		}
		
		if(eleventhNetwork != null)
		{
			eleventhNetwork.stop(activity);
		}
		
		if(twelfthNetwork != null)
		{
			twelfthNetwork.stop(activity);
		}

	}

	static void doNothing()
	{
		return;
	}
	
	/**
	 * After this, the next getNextFallbackNetwork call begins its search at index 1.
	 */
	@Override
	public final void resetFallbackIndex()
	{
		final String message = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		
		currentFallbackIndex = 0;
	}
	
    /**
     * Does nothing when adContainer is null; otherwise it advances the shared index and scans from
     * there to maxFallbackIndex inclusive, so from a fresh index of 0 the scan covers choices 1
     * through 9.
     */
    @Override
    public final void getNextFallbackNetwork(final Activity activity, final View adContainer)
    {
    	if(adContainer != null)
    	{
            final String message0 = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
    		
            final String message1 = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
            
            // The increment comes before the scan, so repeated calls move past earlier positions:
            // after three calls without a reset, the scan starts at 3.
            currentFallbackIndex = currentFallbackIndex + 1;
            
            // Look for the first enabled network after the previous fallback index
    		AdNetworkBase nextFallback = null;
    		for(int choice = currentFallbackIndex; choice <= maxFallbackIndex; ++choice)
    		{
    			if(SHOW_ADS && choice == -1)
    			{
    				// The LeadBolt network is created on first use and kept in its static slot for
    				// later calls.
    				if(leadBoltNetwork == null)
    					leadBoltNetwork = new LeadBoltAdNetwork();
    				nextFallback = leadBoltNetwork;
    				
    				final String leadBoltMessage = "chose LeadBolt, index: " + choice;
    				break;
    			}
    		}
    		
    		// The chosen network gets this manager as its callback and isFallback set to true
    		// before it is asked to show.
    		if(nextFallback != null)
    		{
    			nextFallback.callback = this;
    			nextFallback.isFallback = true;
    		}

            if(nextFallback != null)
            {
            	// ViewFinder.findView gets the container and the network's height; when it returns
            	// null, the method returns without showing anything and the index stays advanced.
            	final View creative = ViewFinder.findView(adContainer, nextFallback.getHeight());
            	
            	if(creative != null)
            	{
            		// The method returns right after this single attempt, whatever canShowIn
            		// reports.
            		nextFallback.canShowIn(activity, creative);
            		return;
            	}
            }

    		return;
    	}
    }
}
