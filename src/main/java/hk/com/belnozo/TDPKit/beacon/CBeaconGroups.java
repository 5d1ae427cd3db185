/*
 * Loads beacon configuration from a private SharedPreferences file into one shared in-memory list
 * of beacon groups, then answers region lookups against that list. Ranging settings are two plain
 * strings with defaults. Monitoring settings are an XML document plus XPath expressions, all
 * stored under prefixed keys; loadMonitoringSettings evaluates them to build each group with its
 * beacons, notifications and metadata. The lookup methods read only the groups list, so they find
 * nothing until a monitoring load succeeds, and a failed load leaves the list empty. "Monitor"
 * groups match regions by UUID, major and minor, while "Range" groups are keyed by their first
 * beacon's UUID.
 */
package hk.com.belnozo.TDPKit.beacon;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.belnozo.TDPKit.AegisLog;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CBeaconGroups {
	private static String TAG="TDPKit_CBeaconGroups";
	/**
	 * Created lazily by getInstance. The constructor is public, so other instances with their own
	 * lists can still exist.
	 */
	private static CBeaconGroups _instance = null;
	private SharedPreferences sharePref;
	/**
	 * Filled only by loadMonitoringSettings. Every lookup below walks it in load order, so earlier
	 * groups win in first-match searches.
	 */
	private List<CBeaconGroup> groups;
	
	private final static String configFileName = "SystemCDMPref";
	
	/**
	 * Every monitoring key read is this prefix plus a suffix, e.g. "SetBeaconInfoXml_" +
	 * "groupXPath".
	 */
	private static String setBeaconInfoXmlKeyPrefix = "SetBeaconInfoXml_";
	private static String setBeaconInfoXmlKeyList[] = { "xml", "groupXPath", "typeSubXPath",
		"beaconSubXPath", "beaconUuidSubXPath", "beaconMajorSubXPath", "beaconMinorSubXPath",
		"beaconMaxRangeSubXPath", "beaconMeanDistanceSubXPath", "metadataSubXPath",
		"notifyEnterSubXPath", "notifyEnterTitleSubXPath", "notifyEnterContentSubXPath",
		"notifyEnterFreqSubXPath", "notifyEnterCdXmlUrlSubXPath",
		"notifyExitSubXPath", "notifyExitTitleSubXPath", "notifyExitContentSubXPath",
		"notifyExitFreqSubXPath", "notifyExitCdXmlUrlSubXPath"
	};
	
	private static String enableBeaconRangingKeyPrefix = "EnableBeaconRanging_";
	private static String enableBeaconRangingKeyList[] = { "rangingTriggerInterval", "sortRanging" };	
	
	/**
	 * Once true, loadRangingSettings returns false without rereading preferences; no method in
	 * this class sets it back to false.
	 */
	public boolean bRangingSettingsLoaded = false;
	/**
	 * Guards against reparsing. loadMonitoringSettings resets it when CBeaconHelper reports
	 * neither monitoring nor ranging, and sets it only after a parse finishes without an
	 * exception.
	 */
	public boolean bMonitoringSettingsLoaded = false;
	
	//EnableBeaconRanging
	public String strRangingTriggerInterval = "0";
	/**
	 * These defaults hold until loadRangingSettings runs, and they are restored whenever the
	 * stored value is absent or empty.
	 */
	public String strSortRanging = "near2far";
	
	public CBeaconGroups(Context context)
	{
		// The context is used only here, so for the singleton only the first caller's context
		// decides which preferences are read.
		sharePref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		groups = new ArrayList<CBeaconGroup>();
	}
	
	public static synchronized CBeaconGroups getInstance(final Context context) 
	{
		// Later callers get the same instance, whatever context they pass.
		if (_instance == null)
		{
			_instance = new CBeaconGroups(context);
		}
		return _instance;
	}
	
	/**
	 * Returns true when it read the ranging strings on this call, and false when an earlier call
	 * already had.
	 */
	public boolean loadRangingSettings()
	{
		AegisLog.d(TAG, "loadRangingSettings");
	    boolean bReturn = true;
	    
	    {
	    	if (bRangingSettingsLoaded==true)
	    	{
	    		bReturn = false;
	    	}
	    	else
	    	{
	    	    strRangingTriggerInterval = getString(enableBeaconRangingKeyPrefix + "rangingTriggerInterval");
	    	    // An absent key yields null and a stored empty string yields ""; both fall back to
	    	    // "0".
	    	    if (strRangingTriggerInterval==null || strRangingTriggerInterval.isEmpty())
	    	    {
	    	    	strRangingTriggerInterval = "0";
	    	    }
	    	    
	    	    strSortRanging = getString(enableBeaconRangingKeyPrefix + "sortRanging");
	    	    if (strSortRanging==null || strSortRanging.isEmpty())
	    	    {
	    	    	strSortRanging = "near2far";
	    	    }
	    	    
    	    	bRangingSettingsLoaded = true;
	    	}
	    }
	    
	    return bReturn;
	}
	
	/**
	 * Returns true after a fresh parse, and false when groups were already loaded, a required key
	 * is missing or parsing throws.
	 */
	public boolean loadMonitoringSettings()
	{
		AegisLog.d(TAG, "loadMonitoringSettings");
	    boolean bReturn = true;
	    
	    // When the helper is idle, this forces preferences to be read again. While monitoring or
	    // ranging runs, the already loaded groups are kept.
	    if (CBeaconHelper.getInstance().isMonitoring()==false &&
	    	CBeaconHelper.getInstance().isRanging()==false)
	    {
	    	bMonitoringSettingsLoaded = false;
	    }
	    
	    if (bMonitoringSettingsLoaded==true)
	    {
	    	bReturn = false;
	    }
	    else
	    {
            // Cleared before the keys are validated, so a missing required key leaves no groups
            // rather than the previous ones.
            groups.clear();
    		boolean debug=false;
    		boolean proceedWithGoodValue = true;
    		
    	    String strXml = getString(setBeaconInfoXmlKeyPrefix + "xml");
    	    // The required keys are xml, groupXPath, typeSubXPath, beaconSubXPath,
    	    // beaconUuidSubXPath and beaconMaxRangeSubXPath. The others may be absent (null),
    	    // which skips the part they drive.
    	    if (strXml==null || strXml.isEmpty()) proceedWithGoodValue=false;
    	    
    	    String strGroupXPath = getString(setBeaconInfoXmlKeyPrefix + "groupXPath");
    	    if (strGroupXPath==null || strGroupXPath.isEmpty()) proceedWithGoodValue=false;
    	    
    	    String strTypeSubXPath = getString(setBeaconInfoXmlKeyPrefix + "typeSubXPath");
    	    if (strTypeSubXPath==null || strTypeSubXPath.isEmpty()) proceedWithGoodValue=false;
    	    
    	    String strBeaconSubXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconSubXPath");
    	    if (strBeaconSubXPath==null || strBeaconSubXPath.isEmpty()) proceedWithGoodValue=false;
    	    
    	    String strBeaconUuidSubXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconUuidSubXPath");
    	    if (strBeaconUuidSubXPath==null || strBeaconUuidSubXPath.isEmpty()) proceedWithGoodValue=false;
    	    
    	    String strBeaconMajorSubXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconMajorSubXPath");
    	    // Major and minor are optional: a null expression leaves the beacon's field null.
    	    String strBeaconMinorSubXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconMinorSubXPath");
    	    
    	    String strBeaconMaxRangeSubXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconMaxRangeSubXPath");
    	    if (strBeaconMaxRangeSubXPath==null || strBeaconMaxRangeSubXPath.isEmpty()) proceedWithGoodValue=false;
    	    
    	    String strMetadataSubXPath = getString(setBeaconInfoXmlKeyPrefix + "metadataSubXPath");
    	    
    	    String strNotifyEnterSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterSubXPath");
    	    String strNotifyEnterTitleSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterTitleSubXPath");
    	    String strNotifyEnterContentSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterContentSubXPath");
    	    String strNotifyEnterFreqSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterFreqSubXPath");
    	    String strNotifyEnterCdXmlUrlSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterCdXmlUrlSubXPath");
    	    
    	    String strNotifyExitSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitSubXPath");
    	    String strNotifyExitTitleSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitTitleSubXPath");
    	    String strNotifyExitContentSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitContentSubXPath");
    	    String strNotifyExitFreqSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitFreqSubXPath");
    	    String strNotifyExitCdXmlUrlSubXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitCdXmlUrlSubXPath");
    	    
    	    if (debug)
    	    {
        	    AegisLog.d(TAG, "strXml: " + strXml);
        	    
        	    AegisLog.d(TAG, "strGroupXPath: " + strGroupXPath);
        	    AegisLog.d(TAG, "strTypeSubXPath: " + strTypeSubXPath);
        	    AegisLog.d(TAG, "strBeaconSubXPath: " + strBeaconSubXPath);
        	    AegisLog.d(TAG, "strBeaconUuidSubXPath: " + strBeaconUuidSubXPath);
        	    AegisLog.d(TAG, "strBeaconMajorSubXPath: " + strBeaconMajorSubXPath);
        	    AegisLog.d(TAG, "strBeaconMinorSubXPath: " + strBeaconMinorSubXPath);
        	    AegisLog.d(TAG, "strBeaconMaxRangeSubXPath: " + strBeaconMaxRangeSubXPath);
        	    AegisLog.d(TAG, "strMetadataSubXPath: " + strMetadataSubXPath);
        	    
        	    AegisLog.d(TAG, "strNotifyEnterSubXPath: " + strNotifyEnterSubXPath);
        	    AegisLog.d(TAG, "strNotifyEnterTitleSubXPath: " + strNotifyEnterTitleSubXPath);
        	    AegisLog.d(TAG, "strNotifyEnterContentSubXPath: " + strNotifyEnterContentSubXPath);
        	    AegisLog.d(TAG, "strNotifyEnterFreqSubXPath: " + strNotifyEnterFreqSubXPath);
        	    AegisLog.d(TAG, "strNotifyEnterCdXmlUrlSubXPath: " + strNotifyEnterCdXmlUrlSubXPath);
        	    
        	    AegisLog.d(TAG, "strNotifyExitSubXPath: " + strNotifyExitSubXPath);
        	    AegisLog.d(TAG, "strNotifyExitTitleSubXPath: " + strNotifyExitTitleSubXPath);
        	    AegisLog.d(TAG, "strNotifyExitContentSubXPath: " + strNotifyExitContentSubXPath);
        	    AegisLog.d(TAG, "strNotifyExitFreqSubXPath: " + strNotifyExitFreqSubXPath);
        	    AegisLog.d(TAG, "strNotifyExitCdXmlUrlSubXPath: " + strNotifyExitCdXmlUrlSubXPath);
    	    }

    	    // Returning here leaves bMonitoringSettingsLoaded false and groups empty, so the next
    	    // call tries again.
    	    if (proceedWithGoodValue==false)
    	    {
    	    	return false;
    	    }
    		
    		try
    		{
        		// The XML is parsed when the group XPath is evaluated against this InputSource.
        		// Each sub-expression below is then evaluated relative to a returned group or
        		// beacon element.
        		InputSource inputSrc = new InputSource(new StringReader(strXml));
        	    XPath xpath = XPathFactory.newInstance().newXPath();
        	    
        	    NodeList groupNodes = (NodeList)xpath.evaluate(strGroupXPath, inputSrc, XPathConstants.NODESET);
                if (groupNodes != null && groupNodes.getLength() > 0)
                {
                	for (int i=0; i<groupNodes.getLength(); i++)
                	{
                		CBeaconGroup group = new CBeaconGroup();
                	    // The cast expects the group XPath to select elements; a text or attribute
                	    // node throws ClassCastException, which the catch below turns into an
                	    // empty list and false.
                	    Element groupNode = (Element)groupNodes.item(i);
                	    
                	    // String evaluation of an XPath that matches nothing gives "" rather than
                	    // null, so Type can be "" here.
                	    String groupType = xpath.evaluate(strTypeSubXPath, groupNode);
                	    group.Type = groupType;
                	    
                	    // Beacons are collected in document order. A group with no matching beacon
                	    // nodes is still added, with an empty list.
                	    NodeList beaconNodes = (NodeList)xpath.evaluate(strBeaconSubXPath, groupNode, XPathConstants.NODESET);
                	    if (beaconNodes != null && beaconNodes.getLength() > 0)
                	    {
                	    	for (int j=0; j<beaconNodes.getLength(); j++)
                	    	{
                	    		Element beaconNode = (Element)beaconNodes.item(j);
                    	    	CBeacon beacon = new CBeacon();
                    	    	
                        	    String uuid = xpath.evaluate(strBeaconUuidSubXPath, beaconNode);
                        	    String major = null, minor = null;
                        	    // Example: a beacon node with no minor child gives minor "" from
                        	    // evaluate, and the check below turns that into a null field, so
                        	    // later it matches only a null minor.
                        	    if (strBeaconMajorSubXPath!=null) major = xpath.evaluate(strBeaconMajorSubXPath, beaconNode);
                        	    if (strBeaconMinorSubXPath!=null) minor = xpath.evaluate(strBeaconMinorSubXPath, beaconNode);
                        	    // maxRange is kept as the raw string and may be "".
                        	    String maxRange = xpath.evaluate(strBeaconMaxRangeSubXPath, beaconNode);
                        	    
                        	    beacon.uuid = uuid;
                        	    if (major!=null && !major.isEmpty()) beacon.major = major;
                        	    if (minor!=null && !minor.isEmpty()) beacon.minor = minor;
                        	    beacon.maxRange = maxRange;
                        	    
                        	    group.Beacons.add(beacon);
                	    	}
                	    }
                	    
                	    // Notifications are built only when the type text is exactly "Monitor" and
                	    // the enter key exists; otherwise EnterNotification stays null.
                	    if (group.Type.equals("Monitor") && strNotifyEnterSubXPath!=null)
                	    {
                    	    String strEnable = xpath.evaluate(strNotifyEnterSubXPath, groupNode);
                    	    String strTitle = xpath.evaluate(strNotifyEnterTitleSubXPath, groupNode);
                    	    String strContent = xpath.evaluate(strNotifyEnterContentSubXPath, groupNode);
                    	    String strFrequency = xpath.evaluate(strNotifyEnterFreqSubXPath, groupNode);
                    	    String strCdXmlUrl = xpath.evaluate(strNotifyEnterCdXmlUrlSubXPath, groupNode);
                    	    
                	    	CBeaconNotification notification = new CBeaconNotification();
                	    	// Enable is true only for the exact text "Yes"; "yes", "true" or an
                	    	// empty result all give false.
                	    	if (strEnable.equals("Yes")) notification.Enable = true;
                	    	else notification.Enable = false;
                	    	notification.Title = strTitle;
                	    	notification.Content = strContent;
                	    	notification.Frequency = strFrequency;
                	    	notification.CdXmlUrl = strCdXmlUrl;
                	    	
                	    	group.EnterNotification = notification;
                	    }

                	    // Mirrors the enter block, driven by the exit keys and stored in
                	    // ExitNotification.
                	    if (group.Type.equals("Monitor") && strNotifyExitSubXPath!=null)
                	    {
                    	    String strEnable = xpath.evaluate(strNotifyExitSubXPath, groupNode);
                    	    String strTitle = xpath.evaluate(strNotifyExitTitleSubXPath, groupNode);
                    	    String strContent = xpath.evaluate(strNotifyExitContentSubXPath, groupNode);
                    	    String strFrequency = xpath.evaluate(strNotifyExitFreqSubXPath, groupNode);
                    	    String strCdXmlUrl = xpath.evaluate(strNotifyExitCdXmlUrlSubXPath, groupNode);
                    	    
                	    	CBeaconNotification notification = new CBeaconNotification();
                	    	if (strEnable.equals("Yes")) notification.Enable = true;
                	    	else notification.Enable = false;
                	    	notification.Title = strTitle;
                	    	notification.Content = strContent;
                	    	notification.Frequency = strFrequency;
                	    	notification.CdXmlUrl = strCdXmlUrl;
                	    	
                	    	group.ExitNotification = notification;
                	    }
                	    
                	    //Get metadata
                	    Node metaDataNode = null;
                	    // XPathConstants.NODE returns the first matching node, or null when
                	    // nothing matches, and a null node leaves Metadata null.
                	    if (strMetadataSubXPath!=null) metaDataNode = (Node)xpath.evaluate(strMetadataSubXPath, groupNode, XPathConstants.NODE);
                        if (metaDataNode!=null)
                        {
                		    // nodeToString omits the XML declaration, so the first '>' closes the
                		    // element's own start tag rather than the declaration.
                		    String strMetaData = nodeToString(metaDataNode);
                		    
                		    // Strips the outer element's tags: from "<m> a </m>" it keeps "a".
                		    // Text between the first '>' and the last '<' is trimmed; an empty
                		    // "<m/>" has no such text and leaves Metadata unset.
                		    int nStartPos = strMetaData.indexOf(">");
                		    int nEndPos = strMetaData.lastIndexOf("<");
                		    // This also rejects output with no tags at all, such as "" from a
                		    // failed transform.
                		    if (nStartPos != -1 && nEndPos > nStartPos)
                		    {
                			    String substring = strMetaData.substring(nStartPos+1, nEndPos).trim();
                			    group.Metadata = substring;
                		    }
                        }
                	    
                	    // Every selected group element is added, even one with an empty type or no
                	    // beacons.
                	    groups.add(group);
                	}
                }    
    		}
    		catch (Exception e)
    		{
    			// Any parse, XPath or cast failure throws away the groups built so far, so callers
    			// never see a partial list.
    			AegisLog.d(TAG, "parse groups info exception");
    			
    			e.printStackTrace();
    			groups.clear();
    			
    			return false;
    		}
    		
    		if (debug)
    		{
    			AegisLog.d(TAG, "--------start groups dump--------");
	    		for (CBeaconGroup g : groups)
	    		{
	    			AegisLog.d(TAG, "->type: " + g.Type);
	    			
	    			for (CBeacon beacon : g.Beacons)
	    			{
	        			AegisLog.d(TAG, "-->beacon.uuid: " + beacon.uuid);
	        			AegisLog.d(TAG, "-->beacon.major: " + beacon.major);
	        			AegisLog.d(TAG, "-->beacon.minor: " + beacon.minor);
	        			AegisLog.d(TAG, "-->beacon.maxRange: " + beacon.maxRange);
	    			}
	    			
	    			if (g.Type.equals("Monitor"))
	    			{
	        			AegisLog.d(TAG, "->EnterNotification.Enable: " + g.EnterNotification.Enable);
	        			AegisLog.d(TAG, "->EnterNotification.Title: " + g.EnterNotification.Title);
	        			AegisLog.d(TAG, "->EnterNotification.Content: " + g.EnterNotification.Content);
	        			AegisLog.d(TAG, "->EnterNotification.Frequency: " + g.EnterNotification.Frequency);
	        			AegisLog.d(TAG, "->EnterNotification.CdXmlUrl: " + g.EnterNotification.CdXmlUrl);
	        			
	        			AegisLog.d(TAG, "->ExitNotification.Enable: " + g.ExitNotification.Enable);
	        			AegisLog.d(TAG, "->ExitNotification.Title: " + g.ExitNotification.Title);
	        			AegisLog.d(TAG, "->ExitNotification.Content: " + g.ExitNotification.Content);
	        			AegisLog.d(TAG, "->ExitNotification.Frequency: " + g.ExitNotification.Frequency);
	        			AegisLog.d(TAG, "->ExitNotification.CdXmlUrl: " + g.ExitNotification.CdXmlUrl);
	    			}
	    			
	    			AegisLog.d(TAG, "->Metadata: " + g.Metadata);
	    		}
    			AegisLog.d(TAG, "--------end groups dump--------");
    		}
    		
    		// Set only after a full parse. Even XML whose group XPath matches nothing counts as
    		// loaded, with zero groups.
    		bMonitoringSettingsLoaded = true;
	    }
	    
	    return bReturn;
	}
	
	/**
	 * Returns null for any type other than "Monitor" or "Range", and an empty list when no group
	 * has that type.
	 */
	public ArrayList<CBeaconRegion> getAllRegionsByType(String type)
	{
		ArrayList<CBeaconRegion> allRegions = null;
		
		if (type==null || (type.equals("Monitor")==false && type.equals("Range")==false) )
			return null;
		
		allRegions = new ArrayList<CBeaconRegion>();
		
		for (CBeaconGroup g : groups)
		{
			if (g.Type.equals(type)==false) continue;
			if (g.Type.equals("Monitor"))
			{
				//check existing monitor region
		        for (CBeacon beacon : g.Beacons)
		        {
		        	// Each beacon of every Monitor group becomes its own region. Regions that
		        	// CBeaconRegion.isEqualTo judges equal to one already collected are added only
		        	// once.
		        	CBeaconRegion newRegion = new CBeaconRegion();
		        	newRegion.Type = "Monitor";
			        newRegion.uuid = beacon.uuid;
			        newRegion.major = beacon.major;
			        newRegion.minor = beacon.minor;
			        
			        boolean existing = false;
		        	for (CBeaconRegion region : allRegions)
		        	{
		        		if (newRegion.isEqualTo(region))
		        		{
		        			existing = true;
		        			break;
		        		}
		        	}
		        	
		        	if (existing==false)
		        	{
		        		allRegions.add(newRegion);
		        	}
		        }
			}
			else //must be Range
			{
				// A Range group contributes one region, taken from its first beacon's UUID; major
				// and minor stay unset. Example: Range groups whose first beacons have UUIDs A, A
				// and B give two regions, A and B.
				if (g.Beacons==null) continue;
				if (g.Beacons.size() <= 0) continue;
				
				CBeacon beacon = g.Beacons.get(0);
				if (beacon.uuid==null) continue;
				
	        	CBeaconRegion newRegion = new CBeaconRegion();
	        	newRegion.Type = "Range";
				newRegion.uuid = beacon.uuid;

				boolean existing = false;
		        for (CBeaconRegion region : allRegions)
		        {
		        	// Duplicates are found by exact, case-sensitive string comparison of the UUID.
		        	if (newRegion.uuid.equals(region.uuid))
		        	{
		        		existing = true;
		        		break;
		        	}
		        }
		        
		        if (existing==false)
		        {
		        	allRegions.add(newRegion);
		        }
			}
		}
		
		return allRegions;
	}
	
	/**
	 * Returns the first Monitor group, in load order, holding a beacon that
	 * region.isSameUUIDMajorMinor accepts. It returns null for a null region, a non-Monitor region
	 * or no match.
	 */
	public CBeaconGroup findGroupForMonitorRegion(CBeaconRegion region)
	{
		if (region==null) return null;
		
		if (region.Type.equals("Monitor"))
		{
			for (CBeaconGroup group : groups)
			{
				if (group.Type.equals(region.Type) == false) continue;
				
				for (CBeacon beacon : group.Beacons)
				{
					if ( region.isSameUUIDMajorMinor(beacon) )
					{
						return group;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns null for a null or non-Range region. Otherwise it returns a list, possibly empty, of
	 * every Range group whose first beacon region.isSameUUID accepts; later beacons in a group are
	 * not compared.
	 */
	public ArrayList<CBeaconGroup> findAllGroupsForRangeRegion(CBeaconRegion region)
	{
		ArrayList<CBeaconGroup> allGroups = null;
		
		if (region==null) return null;
		
		if (region.Type.equals("Range"))
		{
			allGroups = new ArrayList<CBeaconGroup>();
			
			for (CBeaconGroup group : groups)
			{
				if (group.Type.equals(region.Type) == false) continue;
				if (group.Beacons==null) continue;
				if (group.Beacons.size() <= 0) continue;
				
				CBeacon beacon = group.Beacons.get(0);
				if ( region.isSameUUID(beacon) )
				{
					allGroups.add(group);
				}
			}
		}

		return allGroups;
	}
	
	/**
	 * Returns null for a bad argument or an unmatched region. It also returns null for a group
	 * whose requested notification was never built because its key was absent.
	 */
	public CBeaconNotification findMonitorRegionNotificationInfo(CBeaconRegion region, String strType)
	{
		if (region==null || strType==null) return null;
		if ( !region.Type.equals("Monitor") ) return null;
		if ( strType.equals("Enter") == false && 
			 strType.equals("Exit") == false ) return null;
		
		CBeaconGroup group = findGroupForMonitorRegion(region);
		if (group==null) return null;
		
		CBeaconNotification notification = null;
		if (strType.equals("Enter"))
		{
			notification = group.EnterNotification;
		}
		else
		{
			notification = group.ExitNotification;
		}
		
		return notification;
	}
	
	/**
	 * All three identifiers must be non-null. A beacon whose major or minor was left null at load
	 * never matches, since isSame treats null and a value as different; e.g. a stored minor of
	 * null never matches a search for "7".
	 */
	public CBeacon findBeaconInRangeGroupByUUIDMajorMinor(CBeaconGroup group, String uuid, String major, String minor)
	{
		if (group==null) return null;
		if (uuid==null || major==null || minor==null) return null;
		
		if (group.Type.equals("Range")==false) return null;
		if (group.Beacons==null) return null;
		if (group.Beacons.size() <= 0) return null;
		
		for (CBeacon beacon : group.Beacons)
		{
			if (beacon.isSameUUIDMajorMinor(uuid,major,minor))
			{
				return beacon;
			}
		}
		
		return null;
	}
	
	/**
	 * Metadata is found through findGroupForMonitorRegion, so only Monitor regions can yield it.
	 * Range regions, and groups with no metadata, give null.
	 */
	public String getRegionMetadata(CBeaconRegion region)
	{
		String metadata = null;
		
		if (region==null) return null;
		
		CBeaconGroup group = findGroupForMonitorRegion(region);
		if (group!=null)
		{
			metadata = group.Metadata;
		}

		return metadata;
	}
	
	/**
	 * Returns null when the key is absent, or else the stored string, which may be empty. The
	 * required-key checks treat both as missing.
	 */
	private String getString(String key) 
	{
		String strReturn = null;

		if (sharePref!=null && sharePref.contains(key))
		{
			strReturn = sharePref.getString(key, "");
		}

		return strReturn;
	}
	
	/**
	 * Serializes a node to XML text without the declaration. If the transform fails, it returns
	 * whatever was written so far, possibly "".
	 */
	private String nodeToString(Node n) 
	{
	    StringWriter sw = new StringWriter();
	    try 
	    {
	        Transformer t = TransformerFactory.newInstance().newTransformer();
	        t.setOutputProperty("omit-xml-declaration", "yes");
	        t.transform(new DOMSource(n), new StreamResult(sw));
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
	    
	    return sw.toString();
	}
}
