/*
 * Runs PLMQL expand and navigate queries from sets of root PLMIDs and gathers the results as
 * PLMIDs. Each public method builds a statement with a private builder and sends it through
 * sendPLMQLMessage with fresh listeners. It reads what those listeners collected once the call
 * returns. The listeners convert each streamed object, relationship or path with
 * convertObjectinPLMID and turn conversion failures and error events into ListenerException. No
 * state is kept between calls; the input/output listener reduces each path to its two ends and
 * groups them by the first.
 */
package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.matrixone.event.BrowseBusinessObjectListener;
import com.matrixone.event.BrowsePathwayListener;
import com.matrixone.event.BrowseRelationshipListener;
import com.matrixone.event.BusinessObjectEvent;
import com.matrixone.event.EventListener;
import com.matrixone.event.ListenerException;
import com.matrixone.event.OperationEvent;
import com.matrixone.event.OperationListener;
import com.matrixone.event.PathwayEvent;
import com.matrixone.event.RelationshipEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.ErrorObject;
import matrix.db.RelationshipWithSelect;

public class ExpandAndNavigateMultiRoot 
{  
	/**
	 * Collects the PLMID of each business object event in arrival order, keeping duplicates.
	 */
	static class MyBrowseBusinessObjectListener implements BrowseBusinessObjectListener, OperationListener 
	{
		private IPLMxCoreAccess iCoreAccess;
		public List<String> businessObjects;
		
		public MyBrowseBusinessObjectListener(IPLMxCoreAccess access) 
		{
			super();
			iCoreAccess = access;
			businessObjects = new ArrayList<String>();
		}

		/**
		 * Converts the single object in the event and keeps only the first PLMID returned.
		 */
		public void onBusinessObject(BusinessObjectEvent e) throws ListenerException 
		{
			try{
				BusinessObjectWithSelect content = (BusinessObjectWithSelect) e.getContent();
				String[] idPLMID = iCoreAccess.convertObjectinPLMID(new Object[]{content});
				businessObjects.add(idPLMID[0]);
			}
			catch(Exception ex){
				throw new ListenerException(ex);
			}
		}

		/**
		 * Fails the query by throwing, with error code, status, catalog and diagnostic joined into
		 * one message.
		 */
		public void onError(OperationEvent e) throws ListenerException 
		{
			throw new ListenerException(e.getErrorCode()+": "+e.getStatus()+": "+ e.getErrorCatalog()+". "+e.getDiagnostic());
		}

		public void onStart(OperationEvent arg0) throws ListenerException 
		{
		}
		
		public void onEnd(OperationEvent arg0) throws ListenerException 
		{
		}		
	}
	
	/**
	 * Relationship counterpart of the business object listener: it records one PLMID per
	 * relationship event, in arrival order.
	 */
	static class MyBrowseRelationshipListener implements BrowseRelationshipListener, OperationListener 
	{
		private IPLMxCoreAccess iCoreAccess;
		public List<String> relationships;
		
		public MyBrowseRelationshipListener(IPLMxCoreAccess access) 
		{
			super();
			iCoreAccess = access;
			relationships = new ArrayList<String>();
		}

		public void onRelationship(RelationshipEvent e) throws ListenerException 
		{
			try{
				RelationshipWithSelect content = (RelationshipWithSelect) e.getContent();
				String[] idPLMID = iCoreAccess.convertObjectinPLMID(new Object[]{content});
				relationships.add(idPLMID[0]);
			}
			catch(Exception ex){
				throw new ListenerException(ex);
			}
		}

		/**
		 * Same error handling as the business object listener.
		 */
		public void onError(OperationEvent e) throws ListenerException 
		{
			throw new ListenerException(e.getErrorCode()+": "+e.getStatus()+": "+ e.getErrorCatalog()+". "+e.getDiagnostic());
		}

		public void onStart(OperationEvent arg0) throws ListenerException 
		{
		}
		
		public void onEnd(OperationEvent arg0) throws ListenerException 
		{
		}		
	}	

	/**
	 * Keeps each pathway as the PLMID array converted from its elements, one array per path, in
	 * arrival order.
	 */
	static class MyBrowsePathwayListener implements BrowsePathwayListener, OperationListener 
	{
		private IPLMxCoreAccess iCoreAccess;  
		public List<String[]> paths;	        
	      
		public MyBrowsePathwayListener(IPLMxCoreAccess access) 
		{
			super();  
			iCoreAccess = access;  
			paths=new ArrayList<String[]>(); 
		}  
	     
		public void onPathway(PathwayEvent event) throws ListenerException
		{
			try {
				ErrorObject[] errorObjects = event.getContent();                  
				String PlmIdsArr[]= iCoreAccess.convertObjectinPLMID(errorObjects);  
				paths.add(PlmIdsArr);
			}
			catch(Exception ex){
				throw new ListenerException(ex);
			}
		} 	     
	     
		/**
		 * Same error handling as the other listeners: any error event aborts the query.
		 */
		public void onError(OperationEvent arg0) throws ListenerException
		{ 
			throw new ListenerException(arg0.getErrorCode()+": "+arg0.getStatus()+": "+ arg0.getErrorCatalog()+". "+arg0.getDiagnostic());
		}	     

		public void onStart(OperationEvent arg0) throws ListenerException
		{ 
		} 
	     
		public void onEnd(OperationEvent arg0) throws ListenerException
		{ 
		} 
	}	
    
	/**
	 * Reduces each path of exactly nPathElem elements to its two ends. It maps the first end's
	 * PLMID to the list of last-end PLMIDs seen with it; paths with no content or of any other
	 * length are ignored.
	 */
	static class MyBrowsePathwayInputOutputArrayListener implements BrowsePathwayListener, OperationListener 
	{
		private IPLMxCoreAccess iCoreAccess;  
		private int nPathElem;
		/**
		 * Two-slot buffer reused for every pathway event, so only the two ends of each path are
		 * converted.
		 */
		private ErrorObject[] inputOutputArray=new ErrorObject[2];
		HashMap<String,List<String>> inputOutputArrayPLMIDMap;    
	      
		public MyBrowsePathwayInputOutputArrayListener(IPLMxCoreAccess access, int nPathElem) 
		{
			super();  
			iCoreAccess = access;
			this.nPathElem = nPathElem;
			inputOutputArrayPLMIDMap=new HashMap<String, List<String>>();			
		}  
	     
		public void onPathway(PathwayEvent event) throws ListenerException
		{
			try {
				ErrorObject[] errorObjects = event.getContent();
				
				if(errorObjects != null && errorObjects.length == nPathElem)
				{
					// keep only the first and last element of the path
					inputOutputArray[0]		= errorObjects[0];
					// Example: with nPathElem 3 and a path [A, c, B], the slots hold A and B; a
					// later path [A, d, C] appends C, giving A -> [B, C].
					inputOutputArray[1]		= errorObjects[nPathElem-1];
					
					String PlmIdsArr[]		= iCoreAccess.convertObjectinPLMID(inputOutputArray);
				    List<String> outputArray=inputOutputArrayPLMIDMap.get(PlmIdsArr[0]);
				    
				    // The first path for a new input creates its list and later paths append to
				    // it, so repeated outputs are kept.
				    if(outputArray==null)
				    {
				    	outputArray=new ArrayList<String>(1);
				    	inputOutputArrayPLMIDMap.put(PlmIdsArr[0], outputArray);				    	
				    }
				    
				    outputArray.add(PlmIdsArr[1]);
				}
			}
			catch(Exception ex){
				throw new ListenerException(ex);
			}
		} 	     
	     
		public void onError(OperationEvent arg0) throws ListenerException
		{ 
			// Same error handling as the other listeners.
			throw new ListenerException(arg0.getErrorCode()+": "+arg0.getStatus()+": "+ arg0.getErrorCatalog()+". "+arg0.getDiagnostic());
		}	     

		public void onStart(OperationEvent arg0) throws ListenerException
		{ 
		} 
	     
		public void onEnd(OperationEvent arg0) throws ListenerException
		{ 
		} 
	}	
		
	/**
	 * Returns one PLMID array per path found by expanding the production system structure from the
	 * given roots, with the optional filter applied.
	 */
	public static List<String[]> expandSystemsDeep(IPLMxCoreAccess access,
												   IPLMExpandFilter systemFilter,
												   HashSet<String> productionSystemReferences) throws Exception
	{
		MyBrowsePathwayListener listener = new MyBrowsePathwayListener(access); 
		String statement=getSystemExpandStatement(productionSystemReferences,
				  								  systemFilter);
		access.sendPLMQLMessage(statement,
				  				null,
				  				new EventListener[]{listener});
		return listener.paths;
	}

	/**
	 * Adds the PLMIDs of every object and relationship found into the caller's sets, so repeats
	 * and values already present collapse. Both listeners are attached to the same single query.
	 */
	public static void expandSystemsFlat(IPLMxCoreAccess access,
			   						     IPLMExpandFilter systemFilter,
				  						 HashSet<String> productionSystemReferences,
				  						 HashSet<String> businessObject,
				  						 HashSet<String> relationship) throws Exception
	{
		MyBrowseBusinessObjectListener businessObjectListener = new MyBrowseBusinessObjectListener(access); 
		MyBrowseRelationshipListener relationshipListener = new MyBrowseRelationshipListener(access);
		
		String statement = getSystemExpandStatement(productionSystemReferences,
				  									systemFilter);
		// Only the flat expand sends a context statement with its query; the other queries pass
		// null.
		String contextStatement="SET CONTEXT (SimplifiedDataset='true', ONEPLMID='true');";
		access.sendPLMQLMessage(statement,
		                   		contextStatement, 
		                   		new EventListener[] {businessObjectListener,relationshipListener});
		
		for(String plmid: businessObjectListener.businessObjects)
			businessObject.add(plmid);
		for(String plmid: relationshipListener.relationships)
			relationship.add(plmid);
	}	
	
	/**
	 * Builds an EXPAND over four typed aliases, T0 to T3, from a comma-separated root list, with
	 * an optional WITH clause taken from the filter.
	 */
	private static String getSystemExpandStatement(HashSet<String> productionSystemReferences,
			   									   IPLMExpandFilter filter)
	{
		StringBuffer state = new StringBuffer();
		state.append("EXPAND T0.PLMID, T1.PLMID, T2.PLMID, T3.PLMID");
		state.append(" FROM DELLmiProductionSystem/DELLmiProductionSystemReference T0, DELLmiProductionSystem/DELLmiProductionSystemInstance T1,");
		state.append(" DELLmiProductionOperation/DELLmiOperationReference T2, DELLmiProductionOperation/DELLmiOperationInstance T3");
		
		// j records whether a root was already written, so a comma goes before every root but the
		// first. Roots {A,B} with no filter end in "FROM_ROOTS[A,B];". Order follows HashSet
		// iteration, and an empty set gives FROM_ROOTS[].
		int j=0;		
	    state.append(" FROM_ROOTS[");		
	    for (String rootId : productionSystemReferences)
	    {
	    	if(j==0)
	    		j=1;
	    	else
	    		state.append(",");
	    	state.append(rootId);
	    }
	    state.append("]");
	    
	    if (filter!=null){
	    	// Maps each type name to its alias so the filter can render its conditions against T0
	    	// to T3.
	    	HashMap<String,String> table = new HashMap<String,String>(); 
	    	table.put("DELLmiProductionSystemReference", "T0");
	    	table.put("DELLmiProductionSystemInstance", "T1");
	    	table.put("DELLmiOperationReference", "T2");
	    	table.put("DELLmiOperationInstance", "T3");
	    	state.append(" WITH ");
	    	state.append(filter.toPLMQLFormat(table));
	    }
	    
		state.append(";");
		
		return state.toString();
	}
	
	/**
	 * Maps each root PLMID to the PLMIDs at the far end of three-element paths found by the
	 * navigate statement below.
	 */
	public static HashMap<String,List<String>> 
	getProductOutputs(IPLMxCoreAccess access,
			         Set<String> productionFlowReferences) throws Exception
	{
		MyBrowsePathwayInputOutputArrayListener listener = 
				new MyBrowsePathwayInputOutputArrayListener(access,3); 
		String statement=getProductOutputsNavigateStatement(productionFlowReferences);
		access.sendPLMQLMessage(statement,
				  				null,
				  				new EventListener[]{listener});
		return listener.inputOutputArrayPLMIDMap;
	}
	
	private static String getProductOutputsNavigateStatement(Set<String> productionFlowReferences)
	{
		StringBuffer state = new StringBuffer();
		state.append("NAVIGATE T0.PLMID FROM PRODUCTCFG/VPMReference T0 FROM_ROOTS [");
		
		int j=0;
		for (String pfRefPLMID : productionFlowReferences)
		{
			if(j==0)
				j=1;
			else
				state.append(",");
			
			state.append(pfRefPLMID);
		}
	
		state.append("]");
		// Two chained relation steps, each with its own quality filter. The first goes from a
		// function reference to a prerequisite materialization connection that points at it. The
		// second goes from that connection to the product reference it points to.
		state.append(" ON RELATION(FROM=DELFmiFunctionalModel/DELFmiFunctionReference TO=DELFmiFunctionalModelPrereqMatCnx/DELFmiProcessPrereqMaterializationCnx THROUGH=POINTEDBY) WITH QUALITY_FILTER (CATEGORY=IsOwnedBy) THEN RELATION(FROM=DELFmiFunctionalModelPrereqMatCnx/DELFmiProcessPrereqMaterializationCnx TO=PRODUCTCFG/VPMReference THROUGH=POINTSTO) WITH QUALITY_FILTER (ROLE=DELFmiPrereq_Materialization_Target) ITER=1 ");
		state.append(";");
		
		return state.toString();
	}	
	
	/**
	 * Same grouping as getProductOutputs, using a one-level expand of rep references from the
	 * given product roots.
	 */
	public static HashMap<String,List<String>> expandProductsRepOneLevel(IPLMxCoreAccess access,
																 		 Set<String> productReferences) throws Exception
	{
		MyBrowsePathwayInputOutputArrayListener listener = 
					new MyBrowsePathwayInputOutputArrayListener(access,3); 
		String statement=getProductRepExpandStatement(productReferences);
		access.sendPLMQLMessage(statement,
				  				null,
				  				new EventListener[]{listener});
		return listener.inputOutputArrayPLMIDMap;
	}
	
	private static String getProductRepExpandStatement(Set<String> productReferences)
	{
		StringBuffer state = new StringBuffer();
		state.append("EXPAND T0.PLMID");
		state.append(" FROM PLMCORE/PLMCoreRepReference T0");
		
		int j=0;		
	    state.append(" FROM_ROOTS[");		
	    for (String rootId : productReferences)
	    {
	    	if(j==0)
	    		j=1;
	    	else
	    		state.append(",");
	    	state.append(rootId);
	    }
	    state.append("]");

	    // DEPTH=1 keeps the expand to one level below the roots.
	    state.append(" DEPTH=1");
	    
		state.append(";");
		
		return state.toString();
	}
	
	/**
	 * Expands each process one level, then opens all found outputs in a single
	 * openEntitiesWithAllExtensions call. It returns, per input PLMID, an array of the opened
	 * entities in the order their PLMIDs were collected.
	 */
	public static HashMap<String,PLMxRefInstanceEntity[]> expandProcessOneLevel(IPLMxCoreAccess iCoreAccess,
																				IVPLMFctProcessAdvNav processMgmt,																				
																				List<String> processesToExpandPLMID) throws Exception
	{
		MyBrowsePathwayInputOutputArrayListener listener = 
				new MyBrowsePathwayInputOutputArrayListener(iCoreAccess,3); 
		String statement=getProcessExpandStatement(processesToExpandPLMID);
		iCoreAccess.sendPLMQLMessage(statement,
				  				null,
				  				new EventListener[]{listener});
		
        // Flattens every output list so the entities are opened in one batch rather than once per
        // input.
        ArrayList <String> piToOpenPLMIds = new ArrayList <String> ();
        for(List<String> idArray : listener.inputOutputArrayPLMIDMap.values())
        {
        	piToOpenPLMIds.addAll(idArray);
        }		

        HashMap<String,PLMxRefInstanceEntity> piEntitiesMap = processMgmt.openEntitiesWithAllExtensions(piToOpenPLMIds);
        
        HashMap<String,PLMxRefInstanceEntity[]> inputOutputArrayMap = new HashMap<String,PLMxRefInstanceEntity[]>();
		for(String plmid: listener.inputOutputArrayPLMIDMap.keySet())
		{
			List<String> outputsPLMIDList = listener.inputOutputArrayPLMIDMap.get(plmid);
			
			PLMxRefInstanceEntity[] outputPiEntities = new PLMxRefInstanceEntity[outputsPLMIDList.size()];            
			int i=0;
			for(String piPLMID : outputsPLMIDList)
			{
				// An output PLMID missing from the opened map leaves a null slot, since
				// HashMap.get returns null for it.
				outputPiEntities[i++] = piEntitiesMap.get(piPLMID);
			}
			inputOutputArrayMap.put(plmid, outputPiEntities);
		}
		return inputOutputArrayMap;
	}
	
	/**
	 * Same root-list pattern as the other builders, over function instances at depth one.
	 */
	private static String getProcessExpandStatement(List<String> productionInstancesPLMID)
	{
		StringBuffer state = new StringBuffer();
		state.append("EXPAND T0.PLMID");
		state.append(" FROM DELFmiFunctionalModel/DELFmiFunctionInstance T0");
		
		int j=0;		
	    state.append(" FROM_ROOTS[");		
	    for (String rootId : productionInstancesPLMID)
	    {
	    	if(j==0)
	    		j=1;
	    	else
	    		state.append(",");
	    	state.append(rootId);
	    }
	    state.append("]");

	    state.append(" DEPTH=1");
	    
		state.append(";");	
		return state.toString();
	}	
}
