package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.config.nav.factory.ConfigurationNavFactory;
import com.lanvebex.vplm.config.nav.interfaces.entity.IConfigurationEntity;
import com.lanvebex.vplm.config.nav.interfaces.modeler.IConfiguredEntityNavModeler;
import com.lanvebex.vplm.data.PLMxJExpandAttributeFilter;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.PLMxJExpandVolumeFilter;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreExpand;
import com.lanvebex.vplmpublicdictionaryitf.VPLMPublicDictionaryFactory;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jsystem.util.StringUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

@SuppressWarnings("rawtypes")
public class VPLMJExportServices {



	private static final String _file_version="2014/01/09";

	/**
	 * Maps each identifier-set attribute of the entity's public type to its value as text. An
	 * attribute missing from the entity is stored as the string "null" by String.valueOf.
	 */
	public static HashMap getIdentifierSet( Context iContext , PLMxEntityDef iEntity ) throws Exception {

		String lPublicTypeName="";
		String lExtension = "";
		String lPublicRepName = "";

		String[] lVPLMPublicAttr = StringUtils.split(iEntity.getPLMType(),"/");

		// The PLM type is expected as "<extension>/<type>". Any other shape leaves the public type
		// name empty for the dictionary lookup.
		if ( lVPLMPublicAttr.length == 2 ) {
			lExtension = lVPLMPublicAttr[0];
			lPublicTypeName = lVPLMPublicAttr[1];
		}

		// Get the identifier set attribute names of the public type
		List lIDset = VPLMPublicDictionaryFactory.createInstance().getDictionary()
				.getPublicType( iContext , lPublicTypeName ).getIdentifierSetAttributeNames( iContext );


		HashMap lIdentSet = new HashMap();


		// Update infos
		Hashtable lAtt = iEntity.getAttributes();


		for ( Iterator itlIDs = lIDset.iterator() ; itlIDs.hasNext() ; ) {
			String lAttr  = (String) itlIDs.next();
			String lValue = String.valueOf(lAtt.get(lAttr));
			lIdentSet.put(lAttr,lValue);

		}
		
		return lIdentSet;
		
	}



	
	
	// ------------------------
	// For tests
	// ------------------------

	public static VPLMJExportUnitInfos getUnitInfosDummy(String iUnitName ) {

		// Canned units for test runs. Unit1 to Unit4 return fixed product line, model and number
		// values.
		if ( iUnitName.equals("Unit1") ) return new VPLMJExportUnitInfos("AirplaneX","Passenger","1");
		if ( iUnitName.equals("Unit2") ) return new VPLMJExportUnitInfos("AirplaneX","Cargo",    "1");
		if ( iUnitName.equals("Unit3") ) return new VPLMJExportUnitInfos("AirplaneX","Passenger","2");
		if ( iUnitName.equals("Unit4") ) return new VPLMJExportUnitInfos("AirplaneY","PassengerY","1");
		
		// Any other name gets generated values derived from the name, with unit number "1".
		return new VPLMJExportUnitInfos("Family_" + iUnitName,"Version_" + iUnitName,"1");

	}

	
	// ------------------------
	// Get unit nfos
	// ------------------------


	public static VPLMJExportUnitInfos getUnitInfos(String iUnitName , Context iContext  ) throws Exception {
		
		// With ADL_ODT_UUID set to a non-empty value, no database query is made and the canned
		// test units are returned.
		if ( true ) {
			String lUseADLodtUUID = System.getenv("ADL_ODT_UUID");
			
			if ( lUseADLodtUUID == null || lUseADLodtUUID.equals("") == true ) {
			
			} else {
				
				return getUnitInfosDummy(iUnitName);
			}
		}

		String hardwareProductLine = new String("");
		String hardwareProductModel = new String("");
		String unitNumber = new String("");

		MapList buildList = new MapList();
		StringList objectSelects = new StringList(1);
		objectSelects.addElement("id");

		buildList = DomainObject.findObjects(iContext,
				/*type pattern*/   "Hardware Build" ,
				/*name pattern*/   iUnitName,
				/*rev pattern*/    "*" ,
				/*owner pattern*/  "*" ,
				/*vault pattern*/  "*",
				/*where expression*/ null,
				/*expand type*/    true,
				/*object selects*/ objectSelects);

		int nbBuild = buildList.size();


		// Exactly one Hardware Build must match the name. None, or several, stops the export.
		if( buildList==null || buildList.size()!=1 )
			throw new Exception("Bad Inputs. We are not able to find a unique Unit with name " + iUnitName );


		//
		//  Extract nfos for this build
		//
		@SuppressWarnings("unchecked")
		HashMap<String, String> mapBuild = (HashMap<String, String>)buildList.get(0);
		if( mapBuild != null )
		{

			String        strBuildID = mapBuild.get( "id" );
			DomainObject  domBuild   = new DomainObject( strBuildID );
			if( domBuild == null )
			{
				throw new Exception("Unable to access hardware build");
			}

			// Get the unit number
			unitNumber= domBuild.getAttributeValue( iContext , "Build Unit Number");

			// Retrieve product from build
			StringList busSelect = new StringList( "id" );
			StringList relSelect = new StringList( "id[connection]" );

			// Each hop follows relationships in the "to" direction at depth 1: build, then
			// hardware product, then model, then product line. Each hop must find exactly one
			// object or an exception is thrown.
			boolean getTo        = true;
			boolean getFrom      = false;
			String busWhere      = "";
			String relWhere      = "";

			MapList productList = domBuild.getRelatedObjects(iContext,
					"Product Build",   // relationship pattern
					"Hardware Product",     // object pattern
					busSelect,              // object selects
					relSelect,              // relationship selects
					getTo,                  // to direction
					getFrom,                // from direction
					(short)1,               // recursion level
					busWhere,               // odject where clause
					relWhere,               // relationship where clause
					0,                      // limit
					null,
					null,
					null);

			if( productList==null || productList.size()!=1 )
				throw new Exception("Unable to find a unique Product from unit " + iUnitName );


			@SuppressWarnings("unchecked")
			Hashtable<String, String> mapRel = (Hashtable<String,String>)productList.get( 0 );
			if( mapRel != null )
			{
				String strProdID = mapRel.get( "id" );
				DomainObject domProd = new DomainObject( strProdID );
				if( domProd == null )
				{
					throw new Exception("Unable to access hardware product");
				}

				//
				// Retrieve model from product
				//
				productList = domProd.getRelatedObjects(iContext,
						"Products",             // relationship pattern
						"Model",                // object pattern
						busSelect,              // object selects
						relSelect,              // relationship selects
						getTo,                  // to direction
						getFrom,                // from direction
						(short)1,               // recursion level
						busWhere,               // odject where clause
						relWhere,               // relationship where clause
						0,                      // limit
						null,
						null,
						null);

				if( productList==null || productList.size()!=1 )
					throw new Exception("Unable to find a unique model from hardware product");


				@SuppressWarnings("unchecked")
				Hashtable<String,String> mapModel = (Hashtable<String,String>)productList.get(0);
				if( mapModel != null )
				{

					// Extract the model name
					String strModelID = mapModel.get( "id" );
					DomainObject domModel = new DomainObject( strModelID );
					if( domModel == null ) throw new Exception("Unable to access model");
					hardwareProductModel = domModel.getInfo( iContext, "name" );
					
					// Retrieve product line
					productList = domModel.getRelatedObjects(iContext,
							"Product Line Models",             // relationship pattern
							"Product Line",                // object pattern
							busSelect,              // object selects
							relSelect,              // relationship selects
							getTo,                  // to direction
							getFrom,                // from direction
							(short)1,               // recursion level
							busWhere,               // odject where clause
							relWhere,               // relationship where clause
							0,                      // limit
							null,
							null,
							null);

					if( productList==null || productList.size()!=1 )
						throw new Exception("Unable to find a unique product line from model");


					@SuppressWarnings("unchecked")
					Hashtable<String,String> mapLine = (Hashtable<String,String>)productList.get(0);
					if( mapLine != null )
					{

						// Extract the line name
						String strLineID = mapLine.get( "id" );
						DomainObject  domLine = new DomainObject( strLineID );
						if( domLine == null )  throw new Exception("Unable to access product line");
						hardwareProductLine = domLine.getInfo( iContext, "name" );
						
						// Return found values
						return new VPLMJExportUnitInfos(hardwareProductLine, hardwareProductModel, unitNumber);


					}
					else {
						throw new Exception("Unable to retrieve product line from model");
					}
				}
				else {
					throw new Exception("Unable to retrieve model from hardware product");
				}
			}
			else{
				throw new Exception("Unable to retrieve hardware product from build");
			}
		}
		throw new Exception("Not able to get unit");

	}

	// ------------------------
	// Get config info infos
	// ------------------------
	public static VPLMJExportConfigInfos getConfigInfos( PLMCoreModelerSession iSession , Context iContext, String iVPLMSession , PLMxEntityDef[] iRoots , IPLMCoreExpand iExpandNavigator , String iExpandSelectClause[] , List iUnitNames , List<VPLMJExportUnitInfos> oUnitInfos ,  List iFilterNames , String iFastenDetailLevel , boolean iUseStandardAttributes , boolean iCompleteExpand , boolean iRemoveMaterialExport , boolean iRemoveFastenExport , boolean iAEDetailDataset ) throws Exception {

		// Unit names and filter names are paired by index. oUnitInfos receives one entry per unit,
		// in the same order. The result is empty when fewer than two roots are given or either
		// root is null.
		LogService.log("VPLMJExportConfigInfos.getConfigInfos Version=" + VPLMJExportServices._file_version );

		LogService.log("unitNames=" + iUnitNames);
		LogService.log("filterNames=" + iFilterNames);

		// Initial checks
		// --------------
		int lListSize = iUnitNames.size();
		// The pairing by index requires both lists to have the same length.
		if (lListSize != iFilterNames.size()) {
			throw new Exception("The number of units does not match the number of filters");
		}

		// Retrieve the roots
		// --------------

		if ( iRoots.length <=1 ) return new VPLMJExportConfigInfos(); // by pass


		// Filters are looked up on the logical root, while the expansion itself always starts from
		// the physical root.
		PLMxEntityDef lAPERoot = iRoots[0]; // 	Logical roots
		PLMxEntityDef lENSRoot = iRoots[1]; // 	Physical roots


		if ( null == lAPERoot || null == lENSRoot ) return new VPLMJExportConfigInfos(); // by pass

		// Execute query to retrieve the filters
		List filtersId = getFiltersID( iSession , iContext,  lAPERoot, iFilterNames);

		// Check if the number of filter found is good
		if (lListSize != filtersId.size()) {
			throw new Exception(
					"The filter's name may be incorrect or incompatible with data");
		}

		// for each filter:
		Hashtable expandedItemsCache = new Hashtable();

		VPLMJExportConfigInfos lOutConfigInfos = new VPLMJExportConfigInfos();

		// Open M1 Context
		Context lContext = iContext;
		Context lOwnContext = null;
		IVPLMProductionSystemNav lProdNav = null;
		// A context is derived from the VPLM session only when the caller passes none. The derived
		// context is used only for the unit lookups below, and is closed after the loop.
		if (lContext == null && iVPLMSession != null && !iVPLMSession.equals("")) {

			lProdNav = (IVPLMProductionSystemNav) iSession
					.getModeler("com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav");
			lContext = lProdNav.getM1ContextFromVPLMSession(iVPLMSession);
			lOwnContext = lContext;
		}

		IVPLMFctProcessAdvNav fctProcAdvNav = (IVPLMFctProcessAdvNav) iSession.getModeler("com.lanvebex.vplm.fctProcessAdvNav.implementation.VPLMFctProcessAdvNav");

		for (int i = 0; i < lListSize; i++) {

			String filterName = (String) iFilterNames.get(i);
			IPLMExpandFilter filterId = (IPLMExpandFilter) filtersId.get(i);


			VPLMJExportUnitInfos unitInfos = getUnitInfos((String) iUnitNames.get(i) ,lContext );

			oUnitInfos.add(unitInfos);


			// Get the list of refPLMIDs for this filter
			List filterRefPLMIDList;
			// Only the full-expand branch stores into this cache. When a filter name is already
			// cached, that unit gets no expansion, and the cached paths are registered against it.
			filterRefPLMIDList = (List) expandedItemsCache.get(filterName);

			if (null == filterRefPLMIDList) {

				long timeStamp = LogService.logStart("Expanding root with filter " + filterName);

				String rootEPR = lENSRoot.getPLMIdentifier();
				IPLMExpandFilter[] filters = new IPLMExpandFilter[1];
				filters[0] = filterId;

				// The full expand is used only when neither material removal nor fasteners are
				// excluded. Otherwise one of the PLMQL-based expands below builds the exclusion
				// clauses.
				if ( ! iRemoveMaterialExport && ! iRemoveFastenExport ) {

					PLMxJExpandSet expandResultPLMID = null;

					// Both variants expand to unlimited depth (-1); they differ only in the last
					// argument.
					if (iCompleteExpand) {
						expandResultPLMID = iExpandNavigator.expand(rootEPR,
								iExpandSelectClause, /* selects */
								filters, /* filters */
								-1, /* depth */
								3);
					} else {
						expandResultPLMID = iExpandNavigator.expand(rootEPR,
								iExpandSelectClause, /* selects */
								filters, /* filters */
								-1, /* depth */
								1);
					}


					LogService.logEnd(timeStamp, "Expanding root with filter "
							+ filterName);

					if (expandResultPLMID == null) {
						throw new Exception(
								"Unable to perform configured expand");
					}

					filterRefPLMIDList = new ArrayList();
					IPLMxExpandNode localRoot = (IPLMxExpandNode) expandResultPLMID .getRoot();
					if (localRoot == null) {
						throw new Exception(
								"Unable to get root node of configured expand");
					}
					List parentNodes = new ArrayList();
					List parentPaths = new ArrayList();
					parentNodes.add(localRoot);
					parentPaths.add("");
					// Starts the level-by-level walk at the expand root with an empty path. Every
					// visited node's PLMID goes into the shared refPLMIDList.
					getPathChildrenList(filterRefPLMIDList, parentNodes,
							parentPaths, iFastenDetailLevel,lOutConfigInfos.refPLMIDList, fctProcAdvNav);


					expandedItemsCache.put(filterName,filterRefPLMIDList);

				} else {

					// SimplyfiedDataSet Expand
					// ------------------------

					boolean instancesOnly = false;
					// The detail level must be non-null here. Only the exact value "Instances"
					// switches on instance-only filtering.
					if ( iFastenDetailLevel.equals("Instances") ) instancesOnly = true;
					if (iAEDetailDataset) {

						// Execute a simplified dataset Expand == no attribute returned back
						PLMxJResultSet expandResultPLMID = expandOnlyPLMIDSimplifiedDataset(iSession, rootEPR,iExpandSelectClause[0] , filters, -1 , instancesOnly , iUseStandardAttributes , iRemoveMaterialExport , iRemoveFastenExport , iContext );

						LogService.logEnd(timeStamp, "Expanding root with filter " + filterName);

						if (expandResultPLMID == null) {
							throw new Exception("Unable to perform configured expand with SimplifiedDataset=true");
						}


						while( expandResultPLMID.next() ) {
							String rowValue = (String) expandResultPLMID.getRowValue(0);

							// Instances (core type 2) are added to the unit config infos,
							// references to the list of refPLMIDs
							if ( PLMDictionaryServices.getCoreType( PLMIDAnalyser.getTypeName(rowValue)  ) == 2 ) {
								lOutConfigInfos.addUnitConfigInfos(rowValue,unitInfos);
							} else {
								lOutConfigInfos.refPLMIDList.add(rowValue);
							}

						}

					} else {

						// Execute a simplified Expand && exclude Fasten Expand && exclude removematerial Expand
						PLMxJExpandSet expandResultPLMID = expandOnlyPLMID(iSession, rootEPR,iExpandSelectClause[0] , filters, -1 , instancesOnly , iUseStandardAttributes , iRemoveMaterialExport , iRemoveFastenExport , iContext );

						LogService.logEnd(timeStamp, "Expanding root with filter " + filterName);

						if (expandResultPLMID == null) {
							throw new Exception("Unable to perform configured expand");
						}

						IPLMxExpandNode localRoot = (IPLMxExpandNode) expandResultPLMID .getRoot();
						if (localRoot == null) {
							throw new Exception("Unable to get root node of configured expand");
						}

						List localNodeCache = new ArrayList();

						traverseExpandSet(localRoot, lOutConfigInfos.refPLMIDList , localNodeCache );

						// Add result to the list of config
						for ( Iterator itl = localNodeCache.iterator() ; itl.hasNext() ; ) {
							String configItem = (String) itl.next();
							lOutConfigInfos.addUnitConfigInfos(configItem, unitInfos);
						}
					}

				}

			}
			// Each path found for this filter, cached or new, is registered against the current unit.
			for (int x = 0; filterRefPLMIDList != null && x < filterRefPLMIDList.size(); x++) {
				String configItem = (String) filterRefPLMIDList.get(x);
				lOutConfigInfos.addUnitConfigInfos(configItem, unitInfos);
			}
		}

		// Close M1 context
		if (lOwnContext != null) {
			lProdNav.closeM1Context(iVPLMSession);
		}

		return lOutConfigInfos;

	}

	/**
	 * Walks the expand tree breadth first, with one recursive call per level. Each visited node's
	 * PLMID is added to iExpandedCache. Each child adds one entry to iPathList.
	 */
	private static void getPathChildrenList(List iPathList,
			List iParentNodes, List iParentPaths,
			String iElementDetailLevel, HashSet<String> iExpandedCache , IVPLMFctProcessAdvNav iFctProcessAdvNav ) throws Exception {

		// loop over each parent node

		List childrenNodes = new ArrayList();
		List childrenPaths = new ArrayList();

		for (int i = 0; i < iParentNodes.size(); i++) {
			String pathToNode = (String) iParentPaths.get(i);
			IPLMxExpandNode currentNode = (IPLMxExpandNode) iParentNodes.get(i);

			if (currentNode != null) {

				String nodePLMID = currentNode.getPLMID();

				if (!iExpandedCache.contains(nodePLMID)) {
					iExpandedCache.add(nodePLMID);
				}

				Enumeration enumChildren = currentNode.getChildren();
				while (enumChildren != null
						&& enumChildren.hasMoreElements()) {
					String fullPath = "";
					IPLMxExpandNode child = (IPLMxExpandNode) enumChildren
							.nextElement();

					if (child == null) {
						throw new Exception(
								"Unable to retrieve next element from expand set");
					}

					String instanceRefPLMID = child.getInstPLMID();

					// Part
					if (!iElementDetailLevel.equals("Instances")) {


						if (pathToNode.equals("")) {
							fullPath = instanceRefPLMID;

						} else {
							// Paths join instance PLMIDs with a backslash from the top level down.
							// Example: child A of the root gives "A", and its child B gives "A\B".
							fullPath = pathToNode + "\\" + instanceRefPLMID;

						}
						iPathList.add(fullPath);



					}
					// Instances
					else {


						// In "Instances" mode only the bare instance PLMID is listed. The path
						// passed to the next level stays empty.
						iPathList.add(instanceRefPLMID);
					}

					childrenNodes.add(child);
					childrenPaths.add(fullPath);
				}
			}
		}

		// Recursion stops at the first level with no children.
		if (childrenNodes.size() > 0) {
			getPathChildrenList(iPathList, childrenNodes, childrenPaths,
					iElementDetailLevel, iExpandedCache, iFctProcessAdvNav);
		}
	}

	

	/**
	 * Depth-first, pre-order walk. Node PLMIDs go into the cache set, and each child's instance
	 * PLMID goes into the output list. The root contributes only to the cache. Recursion depth
	 * equals tree depth.
	 */
	private static void traverseExpandSet(IPLMxExpandNode iNode,  HashSet<String> iConfigItemCache ,List<String> iOutConfigItemList ) throws Exception {

		// Register current node
		iConfigItemCache.add( iNode.getPLMID() );

		// Traverse the children
		Enumeration childList = iNode.getChildren();
		while (childList != null && childList.hasMoreElements()) {
			IPLMxExpandNode nextChild = (IPLMxExpandNode) childList.nextElement();
			if (nextChild == null)
				throw new Exception(
						"Unable to retrieve next element from expand set");

			String  childPart = nextChild.getInstPLMID();

			iOutConfigItemList.add(childPart);

			traverseExpandSet(nextChild, iConfigItemCache , iOutConfigItemList );


		}
	}

	// ------------------------
	// Find the right filter for this
	// ------------------------

	@SuppressWarnings("unchecked")
	public static List getFiltersID(PLMCoreModelerSession iSession ,Context iContext , PLMxEntityDef iRoot,  List iFilterName) throws Exception {

		// Returns one filter per matched name, in the order of the names. Blank or unmatched names
		// add nothing, so the list can be shorter than the input. getConfigInfos relies on the
		// length check to detect this.
		long timerStart = LogService.logStart("getFiltersID");

		List filterNames = iFilterName;
		List filterIdList = new ArrayList();

		// Step1: Get the identifier of the root

		String in_refPLMID = iRoot.getPLMIdentifier();

		LogService.log("in_refPLMID: " + in_refPLMID );

		// Step 2: Execute the query to find the configurations objects
		ConfigurationNavFactory filterFactory = new ConfigurationNavFactory();

		IConfiguredEntityNavModeler navModeler = filterFactory .getConfiguredEntityNavModeler(iSession);

		List entityLst = navModeler.getConfigurations(iContext,
				iRoot.getPLMIdentifier());

		if( null != entityLst )
		{
			// Step3: For each filter found
			// Get the filter ID of the filter name you are looking for

			String lUseADLodtUUID = System.getenv("ADL_ODT_UUID");

			int nbFilters = filterNames.size();
			for (int x = 0; x < nbFilters; x++) {

				String filterName = (String) filterNames.get(x);
				LogService.log("filterName=" + filterName);
				for (int j = 0; j < entityLst.size(); j++) {

					IConfigurationEntity filterEntity = (IConfigurationEntity) entityLst.get(j);

					Hashtable attributes = filterEntity.getAttributes();

					String PLM_Externalid = attributes.get("PLM_ExternalID").toString();

					LogService.log("QueryName=" + PLM_Externalid);

					// Check if it is the filter you are looking for
					if (!filterName.equals("")) {

						if ( PLM_Externalid.equals(filterName)) {
							filterIdList.add((IPLMExpandFilter) filterEntity );
							// The first matching configuration wins, and later ones with the same
							// external ID are ignored.
							break;
						} else {
							// With ADL_ODT_UUID set, a configuration whose external ID starts with
							// the filter name is also accepted.
							if ( lUseADLodtUUID != null && lUseADLodtUUID.length() != 0 ) {
								if ( PLM_Externalid.startsWith(filterName) ) {
									filterIdList.add((IPLMExpandFilter) filterEntity );
									break;
								}
							}
						}

					}
				}

			}
			LogService.logEnd(timerStart, "getFiltersID");
			return filterIdList;

		}
		else {
			throw new Exception("The root has no filters associated");
		}

	}

	// ------------------------
	// Find the all applicable filters for this context
	// ------------------------

	@SuppressWarnings("unchecked")
	public static Hashtable getApplicableFilters(PLMCoreModelerSession iSession , Context iContext , String iVPLMSession , String iRoot ) throws Exception {

		// Returns every configuration of the root keyed by its PLM_ExternalID. When two
		// configurations share an ID, the later one replaces the earlier.
		long timerStart = LogService.logStart("getApplicableFilters");

		Hashtable oFilterNames = new Hashtable();
		ConfigurationNavFactory filterFactory = new ConfigurationNavFactory();

		IConfiguredEntityNavModeler navModeler = filterFactory .getConfiguredEntityNavModeler(iSession);


		// Open M1 Context
		Context lContext = iContext;
		IVPLMProductionSystemNav lProdNav = null;
		boolean lOwnContext = false;
		// When iContext is null, iVPLMSession must be non-null.
		if (lContext == null && !iVPLMSession.equals("")) {

			lProdNav = (IVPLMProductionSystemNav) iSession
					.getModeler("com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav");
			lContext = lProdNav.getM1ContextFromVPLMSession(iVPLMSession);
			lOwnContext = true;

		}

		List entityLst = navModeler.getConfigurations(lContext, iRoot );

		// Close M1 context
		if (lOwnContext) {
			// A context opened here is closed right after the query. A context passed in by the
			// caller is left open.
			lProdNav.closeM1Context(iVPLMSession);
		}

		if( null != entityLst )
		{
			// Step3: For each filter found
			// Get the filter ID of the filter name you are looking for

			for (int j = 0; j < entityLst.size(); j++) {

				IConfigurationEntity filterEntity = (IConfigurationEntity) entityLst.get(j);

				Hashtable attributes = filterEntity.getAttributes();

				String PLM_Externalid = ((String) attributes.get("PLM_ExternalID")).toString();

				oFilterNames.put(PLM_Externalid,(IPLMExpandFilter) filterEntity);

			}


		}

		LogService.logEnd(timerStart, "getApplicableFilters");

		return oFilterNames;

	}

	// ------------------------
	// Parsing Helpers
	// ------------------------



	/*
     * Array with special chars to be escaped. The value of the char contain is
     * the escaped representation of that char
     */
	private static char[][] specialCharactersRepresentation = new char[62 + 1][];
	static {
		// The table is indexed by char code. '>' is 62, the highest of these five, which sets the
		// table size (63) and HIGHEST_SPECIAL. Every other slot stays null, meaning "copy as is".
		specialCharactersRepresentation['&'] = "&amp;".toCharArray();
		specialCharactersRepresentation['<'] = "&lt;".toCharArray();
		specialCharactersRepresentation['>'] = "&gt;".toCharArray();
		specialCharactersRepresentation['"'] = "&#034;".toCharArray();
		specialCharactersRepresentation['\''] = "&#039;".toCharArray();
	}

	/** Max value of a special character */
	private static final int HIGHEST_SPECIAL = 62;

	/**
     * @param in_string
     *            String to be escaped
     * @return String representation of the escaped string
     */
	public static String escapeXml(String in_string) {

		// Null input yields an empty string, not null.
		if( in_string==null )
			return "";

		int i = 0,             // Current position in the string
    			last = 0;      // Last position in string after the last special character found

    	int length = in_string.length();
    	char[] data = in_string.toCharArray();
    	char ch;
    	StringBuffer buf = null;
    	char[] escaped_entity = null;

    	do {
    		if(i >= length) {
    			break;
    		}

    		// sets ch to the code of the next character to be tested
    		ch = data[i];
    		// is that character a 'special character'?
    		if (ch <= HIGHEST_SPECIAL){
    			// The bound check must come first: a char above 62 would index past the end of the
    			// table.
    			escaped_entity = specialCharactersRepresentation[ch];
    		} else {
    			//Because this is not a special character, I set escaped_entity to null
    			escaped_entity = null;
    		}

    		// Test for a special character
    		if (escaped_entity != null) {

    			// lazy instantiate the StringBuffer, with a bit more space than in_string's length
    			if (last == 0) {
    				// Allocated only at the first special character. Strings with none are
    				// returned unchanged without copying. Example: "a<b" becomes "a&lt;b", and
    				// "abc" comes back as the same instance.
    				buf = new StringBuffer(length + 5);
    			}

    			// Append characters that were not escaped...
    			if (last < i) {
    				buf.append(data, last, i - last);
    			}

    			// Setting last as the index of the character after the one found
    			last = i + 1;

    			// Add the escaped representation of the character...
    			buf.append(escaped_entity);
    		}
    		i++;
    	} while (true);

    	// last stays 0 only if no special character was found, because after any match it is at
    	// least 1.
    	if (last == 0) {
    		return in_string;
    	}

    	if (last < length) {
    		buf.append(data, last, length - last);
    	}

    	return buf.toString();
    }
		/**
		 *
		 * 	EXPAND T0.PLMID, T1.PLMID
		 *	FROM <instance type>/<reference type> T0,
		 *	     <instance type>/<instance type> T1
		 *	FROM_ROOTS [PLMID1,...,PLMIDn ]
		 *	[ WITH ATTRIBUTE_FILTER clause]
		 *	[ WITH FILTER clause]
		 *	[DEPTH = int];
		 *
		 * @param in_refPLMIDs
		 *            String Comma delimited list of PLMIDs
		 * @param in_InstanceType
		 *            String Name of the instance object
		 * @param in_filters
		 *            IPLMExpandFilter[] Filters to use while retrieving the Parlisttree
		 * @param in_depth
		 *            int Depth of the parlisttree to retrieve, -1 for no limit
		 * @return PLMxJResultSet containing the results of the expand
		 * @throws Exception
		 */
		private static PLMxJResultSet  expandOnlyPLMIDSimplifiedDataset(
				PLMCoreModelerSession iSession,
				String in_refPLMIDs,
				String in_InstanceType,
				IPLMExpandFilter[] in_filters,
				int in_depth,
				boolean lInstanceOnly,
				boolean lUseStandardAttrs ,
				boolean lExcludeRemoveMat ,
				boolean lExcludeFasten ,
				Context iContext
				) throws Exception
				{

			StringBuffer buffer = new StringBuffer("EXPAND ");

			String lPartType = PLMDictionaryServices.getPLMType(in_InstanceType,
					1);
			String lInstT1Type = PLMDictionaryServices.getPLMType(in_InstanceType,
					2);

			buffer.append("T0.PLMID, T1.PLMID ");

			// Specify types
			buffer.append("FROM ");
			buffer.append(in_InstanceType + "/" + lPartType + " T0, ");
			buffer.append(in_InstanceType + "/" + lInstT1Type + " T1");

			// Specify root objects
			buffer.append(" FROM_ROOTS [" + in_refPLMIDs + "] ");

			// Generate map to link PLMType to instance
			Map typeLinks = new HashMap();

			// Lets each filter render its clause against the T0/T1 aliases. If both PLM types are
			// the same, the map keeps only T1.
			typeLinks.put(lPartType, "T0");
			typeLinks.put(lInstT1Type,  "T1");

			boolean withClauseMissing = true;

			// Filter fasteners

			if ( lExcludeRemoveMat | lExcludeFasten ) {
				// RemoveMaterial is excluded only with standard attributes. Fasteners are excluded
				// only in instance-only mode, as 'Fasten' with standard attributes and 'Fastener'
				// without them.
				if ( lUseStandardAttrs ) {

					if ( lExcludeRemoveMat ) {
						withClauseMissing = false;
						buffer.append("WITH ATTRIBUTE_FILTER T0.V_discipline != 'RemoveMaterial' ");
					}

					if ( lInstanceOnly ) {
						if ( lExcludeFasten ) {
							if (withClauseMissing == true) {
								withClauseMissing=false;
								buffer.append("WITH ATTRIBUTE_FILTER T0.V_discipline != 'Fasten' ");
							} else {	
								buffer.append("AND T0.V_discipline != 'Fasten' ");
							}
						}
					}


				} else {

					if ( lInstanceOnly ) {
						if ( lExcludeFasten ) {
							withClauseMissing = false;
							buffer.append("WITH ATTRIBUTE_FILTER T0.V_discipline != 'Fastener' ");
						}
					}

				}
			}


			// At most three filters are accepted, and at most one each of attribute, volume and
			// other kinds. The kind check runs only after every filter has been rendered.
			if (in_filters != null && in_filters.length > 0) {
				if (in_filters.length > 3)
					throw new Exception(
							"PLMx_ERROR_E004: Invalid number of filters");

				// The keyword WITH is written only once. If an attribute filter already opened it,
				// the filter text follows directly.
				if (withClauseMissing == true )  buffer.append("WITH ");

				int attributeCount = 0;
				int volumeCount = 0;
				int genericCount = 0;
				for (int i = 0; i < in_filters.length; ++i) {
					if (in_filters[i] instanceof PLMxJExpandAttributeFilter) {
						attributeCount++;
					} else if (in_filters[i] instanceof PLMxJExpandVolumeFilter) {
						volumeCount++;
					} else {
						genericCount++;
					}

					buffer.append(in_filters[i].toPLMQLFormat(typeLinks));
					buffer.append(" ");
				}
				if (attributeCount > 1 || volumeCount > 1 || genericCount > 1) {
					throw new Exception(
							"PLMx_ERROR_E005: Two different filters have the same type");
				}
			}

			// -1 means no DEPTH clause, that is unlimited depth.
			if (in_depth != -1)
				buffer.append(" DEPTH=" + in_depth);

			buffer.append(";");

			// The simplified dataset context returns flat rows of PLMIDs rather than a tree, hence
			// PLMxJResultSet here.
			String context = iSession.getVPLMAccess().sendPLMQLMessage(buffer.toString(), "SET CONTEXT (SimplifiedDataset='true', ONEPLMID='true');");

			PLMxJResultSet expandSet = new PLMxJResultSet(iContext,context,buffer.toString() , true );

			return expandSet;


				}
	

		/**
		 *
		 * 	EXPAND T0.PLMID, T1.PLMID
		 *	FROM <instance type>/<reference type> T0,
		 *	     <instance type>/<instance type> T1
		 *	FROM_ROOTS [PLMID1,...,PLMIDn ]
		 *	[ WITH ATTRIBUTE_FILTER clause]
		 *	[ WITH FILTER clause]
		 *	[DEPTH = int];
		 *
		 * @param in_refPLMIDs
		 *            String Comma delimited list of PLMIDs
		 * @param in_InstanceType
		 *            String Name of the instance object
		 * @param in_filters
		 *            IPLMExpandFilter[] Filters to use while retrieving the Parlisttree
		 * @param in_depth
		 *            int Depth of the parlisttree to retrieve, -1 for no limit
		 * @return PLMxJExpandSet containing the results of the expand
		 * @throws Exception
		 */
		private static PLMxJExpandSet  expandOnlyPLMID(
				PLMCoreModelerSession iSession,
				String in_refPLMIDs,
				String in_InstanceType,
				IPLMExpandFilter[] in_filters,
				int in_depth,
				boolean lInstanceOnly,
				boolean lUseStandardAttrs ,
				boolean lExcludeRemoveMat ,
				boolean lExcludeFasten ,
				Context iContext
				) throws Exception
				{

			StringBuffer buffer = new StringBuffer("EXPAND ");

			String lPartType = PLMDictionaryServices.getPLMType(in_InstanceType,
					1);
			String lInstT1Type = PLMDictionaryServices.getPLMType(in_InstanceType,
					2);

			buffer.append("T0.PLMID, T1.PLMID ");

			// Specify types
			buffer.append("FROM ");
			buffer.append(in_InstanceType + "/" + lPartType + " T0, ");
			buffer.append(in_InstanceType + "/" + lInstT1Type + " T1");

			// Specify root objects
			buffer.append(" FROM_ROOTS [" + in_refPLMIDs + "] ");

			// Generate map to link PLMType to instance
			Map typeLinks = new HashMap();

			typeLinks.put(lPartType, "T0");
			typeLinks.put(lInstT1Type,  "T1");

			boolean withClauseMissing = true;

			// Filter fasteners

			if ( lExcludeRemoveMat | lExcludeFasten ) {
				if ( lUseStandardAttrs ) {

					if ( lExcludeRemoveMat ) {
						withClauseMissing = false;
						buffer.append("WITH ATTRIBUTE_FILTER T0.V_discipline != 'RemoveMaterial' ");
					}

					if ( lInstanceOnly ) {
						if ( lExcludeFasten ) {
							if (withClauseMissing == true) {
								withClauseMissing=false;
								buffer.append("WITH ATTRIBUTE_FILTER T0.V_discipline != 'Fasten' ");
							} else {	
								buffer.append("AND T0.V_discipline != 'Fasten' ");
							}
						}
					}


				} else {

					if ( lInstanceOnly ) {
						if ( lExcludeFasten ) {
							withClauseMissing = false;
							buffer.append("WITH ATTRIBUTE_FILTER T0.V_discipline != 'Fastener' ");
						}
					}

				}
			}


			if (in_filters != null && in_filters.length > 0) {
				if (in_filters.length > 3)
					throw new Exception(
							"PLMx_ERROR_E004: Invalid number of filters");

				if (withClauseMissing == true )  buffer.append("WITH ");

				int attributeCount = 0;
				int volumeCount = 0;
				int genericCount = 0;
				for (int i = 0; i < in_filters.length; ++i) {
					if (in_filters[i] instanceof PLMxJExpandAttributeFilter) {
						attributeCount++;
					} else if (in_filters[i] instanceof PLMxJExpandVolumeFilter) {
						volumeCount++;
					} else {
						genericCount++;
					}

					buffer.append(in_filters[i].toPLMQLFormat(typeLinks));
					buffer.append(" ");
				}
				if (attributeCount > 1 || volumeCount > 1 || genericCount > 1) {
					throw new Exception(
							"PLMx_ERROR_E005: Two different filters have the same type");
				}
			}

			if (in_depth != -1)
				buffer.append(" DEPTH=" + in_depth);

			buffer.append(";");

			// Same query as the simplified variant, but sent without extra context. The reply is
			// parsed as an expand tree so that the caller can walk the nodes.
			String context=  iSession.getVPLMAccess().sendPLMQLMessage(buffer.toString(), "");


			PLMxJExpandSet expandSet = new PLMxJExpandSet(iContext,context.getBytes(),buffer.toString());
			return expandSet;

				}


	/**
	 * Finds every function reference whose majorid is among the given IDs and adds it to
	 * outListOfEntities keyed by its PLMID. Existing keys are overwritten.
	 */
	public static void getMinorVersions(IPLMxCoreAccess iVPLMAccess, HashSet<String> iListOfMajorID,  HashMap<String, PLMxEntityDef> outListOfEntities , Context iContext  ) throws Exception {

		long timerStart = LogService.logStart("getMinorVersions");

		StringBuffer ltql = new StringBuffer("");

		// Initialize the logical ID
		String type = "DELFmiFunctionalModel/DELFmiFunctionReference";
		String alias = "T0";

		// Compose the query
		ltql.append("SELECT ");
		ltql.append(alias + "."+"PLMID");
		ltql.append(" FROM ");
		ltql.append(type);
		ltql.append(" " + alias + " WHERE " + alias +".majorid IN [" );

		boolean bFirst = true;

		for (Iterator<String> itl = iListOfMajorID.iterator(); itl.hasNext();) {

			String lPLMID = itl.next();
			// Every ID must be a PLMIDv2 string. One bad ID throws before any query is sent.
			if ( lPLMID.startsWith("PLMIDv2(") == true ) {

				if (bFirst == false) {
					ltql.append(",");
				}
				bFirst = false;
				ltql.append("'"+VPLMJExportServices.getMajorID(lPLMID)+"'");
			} else {
				throw new Exception("PLMID format error: " + lPLMID );
			}
		}
		// An empty set still sends a query, with an empty IN list.
		ltql.append("];");
		String tempQuery = ltql.toString();
		String queryResult = iVPLMAccess.sendPLMQLMessage(tempQuery, "");
		PLMxJResultSet resultSet = new PLMxJResultSet( iContext , queryResult, tempQuery , true);


		// traverse the query result set and extract entities
		if ( resultSet != null ) {
			while (resultSet.next()) {
				String plmid = (String)resultSet.getRowValue(0);
				PLMxEntityDef lEntity = resultSet.extractEntityFromRow();
				outListOfEntities.put(plmid,lEntity);
			}
		} else {
			throw new Exception("Minor query failed");
		}

		LogService.logEnd(timerStart, "getMinorVersions");

	}

	/**
	 * Returns the third comma-separated field of the PLMID, taken up to the ')' that closes the id.
	 * An input with fewer than three fields makes get(2) throw.
	 */
	public static String getMajorID(String iInstPlmID) {
		// PLMIDv2(97E4F8C500000B580DC86260000006D1,DELLmiFunction,97E4F8C500000B580DC8644F00000FCF)@08@9iPK0500@@
		return ((String) split(iInstPlmID, ',',3).get(2)).split("\\)")[0];

	}

	/**
	 * Characters 8 to 39 are the 32 characters after the eight-character "PLMIDv2(" prefix. Any
	 * shorter input throws.
	 */
	public static String getPhysicalID(String iInstPlmID ) {
		// PLMIDv2(97E4F8C500000B580DC86260000006D1,DELLmiFunction,97E4F8C500000B580DC8644F00000FCF)@08@9iPK0500@@
		return iInstPlmID.substring(8,40);
	}

	/**
	 * Splits on delim while ignoring delimiters inside double quotes, keeping the quotes in the
	 * field. It returns at most maxTokens fields and drops any text past the last one. Example:
	 * split("a,\"b,c\",d", ',', 3) gives [a, "b,c", d], and split("", ',', 5) gives one empty
	 * field.
	 */
	public static ArrayList split(String s, char delim, int maxTokens) {
		int totalQuotes = 0;

		// we want the final delimiter to close out a field
		s += delim;

		// ArrayList to hold fields we find
		ArrayList fields = new ArrayList();

		// maxTokens maximum number of items to find
		int tokenCount = maxTokens;

		// cpos is the place to start looking for the next delimiter
		// pos is where we found the delimiter
		int cpos, pos;
		// cpos only moves past spos when a delimiter was skipped as quoted. A quote still open at
		// the end therefore leaves cpos ahead of spos.
		cpos = pos = 0;
		int spos = 0;

		// search thru string, exiting when we find the allocated number of tokens
		// or no more matches
		while (tokenCount > 0  &&  (pos = s.indexOf(delim, cpos)) >= 0) {
			// get the region where we want to search for quotes, from the cpos
			// up to where we found the delimiter

			for (int i = cpos; i < pos; i++) {
				// The quote count runs over the whole string, not per field. A field is closed
				// only when the total number of quotes seen before its delimiter is even.
				if (s.charAt(i) == '"') {
					totalQuotes++;
				}
			}

			// An odd number of quotes so far means the delimiter is inside quotes
			if (totalQuotes % 2 == 0) {
				// we found one, add the substring from the spos up to the delim
				fields.add(s.substring(spos, pos));

				// reset the cpos/spos and next search position
				spos = pos + 1;
				cpos = spos;

				// 1 more token found
				tokenCount--;
			} else {
				// this delim is within quotes, continue search after it
				cpos = pos + 1;
			}
		}

		// if the starting pos != the spos then there is an unterminated quote
		// in the string, which is illegal
		if (spos != cpos) {
			// Callers get null, not a partial list, when a quote is never closed.
			return null;
		}

		return fields;
	}
	
	
	/**
	 * Returns V_InstanceOf of the first matching function instance, or null when no row matches.
	 * The ID is inserted into the query as is.
	 */
	public static String  getProcessInstanceOf(IPLMxCoreAccess iVPLMAccess, String iInstanceOfID,  Context iContext  ) throws Exception {
		
		
		String outInstanceOf = null;
		
	    String tempQuery = "SELECT T0.V_InstanceOf FROM DELFmiFunctionalModel/DELFmiFunctionInstance T0 WHERE T0.PLMID=" + iInstanceOfID + ";";
		String queryResult = iVPLMAccess.sendPLMQLMessage(tempQuery, "");
		PLMxJResultSet resultSet = new PLMxJResultSet( iContext , queryResult, tempQuery , true);
		
		
		// traverse the query result set and extract the value
		if ( resultSet != null ) {
			if ( resultSet.next() ) {
				outInstanceOf = (String)resultSet.getRowValue(0);
			}
			
		} else {
			throw new Exception("getProcessInstanceOf query failed");
		}

		return outInstanceOf;

	}
	
	/**
	 * The type to query is read from the PLMID itself. The result is true exactly when that type
	 * has a row with this PLMID.
	 */
	public static boolean isValidPLMID(IPLMxCoreAccess iVPLMAccess, String iPLMID,  Context iContext  ) throws Exception {


		String typename=PLMIDAnalyser.getTypeName(iPLMID);
		
		StringBuffer ltql = new StringBuffer("");

		// Initialize the logical ID
		String alias = "T0";

		// Compose the query
		ltql.append("SELECT ");
		ltql.append(alias + "."+"PLMID");
		ltql.append(" FROM ");
		ltql.append(typename);
		ltql.append(" " + alias + " WHERE " + alias +".PLMID IN [" );

		ltql.append(iPLMID);
		ltql.append("] ;");

		String tempQuery = ltql.toString();
		String queryResult = iVPLMAccess.sendPLMQLMessage(tempQuery, "");
		PLMxJResultSet resultSet = new PLMxJResultSet( iContext , queryResult, tempQuery , true);

		// the PLMID is valid if the query returns a row
		if ( resultSet != null ) {
			if (resultSet.next()) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new Exception("isValidPLMID query failed");
		}
		

	}
	
	
	
	

}
