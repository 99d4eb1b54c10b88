/*
 * Maps a configuration view formula to the builds it selects and returns one export unit record
 * per build. The constructor resolves each named model and its single product line, records their
 * names, and passes the models' build data to the retrieve-builds service. getConfigInfos then
 * queries that service and turns build numbers into records through a per-instance cache. When the
 * ADL_ODT_UUID environment variable is set and non-empty, no database access happens and every
 * query returns one fixed record. Warnings and query errors are written to the log file given at
 * construction.
 */
package com.lanvebex.ExportPPRServices;

import com.lanvebex.vplm.config.nav.factory.ConfigurationNavFactory;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.CfgRetrieveBuildsInitModelDataWarningLog;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.ConfigGetRelatedBuildsInternalConfigException;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.ConfigGetRelatedBuildsProblemWithCacheException;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.ConfigRetrieveBuildsInitWithModelsDataWarningException;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.RelatedBuildsData;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

public class EffectivityManager
{
	private Context _context;
	private List<String> _modelsList;
	/**
	 * Filled in model order with the name of each model's product line, so it runs parallel to
	 * _versionList.
	 */
	private List<String> _familyList;
	/**
	 * Holds each model object's own name, at the same index as its family entry in _familyList.
	 */
	private List<String> _versionList;
	private String _logFilePathAndName;
	/**
	 * True when the environment variable checked in the constructor is set; _retrieveBuildServices
	 * then stays null and getConfigInfos returns _dummyInfoList.
	 */
	private boolean _bDummy;
	
	/**
	 * Static, so every instance shares it; each dummy-mode construction replaces it with a new
	 * one-entry list.
	 */
	static List<VPLMJExportUnitInfos> _dummyInfoList;
	
	private static final boolean bFromInv=false;
	private static final boolean bToInv=true;
	private static final boolean bFrom=true;
	private static final boolean bTo=false;
	
	private static final Integer dummyBuild=new Integer(-1);
	
	/**
	 * Cache from build number to its record, so a build seen in several queries, or several times
	 * in one query, always yields the same object.
	 */
	public Hashtable<Integer,VPLMJExportUnitInfos>	_unitInfosMap=new Hashtable<Integer, VPLMJExportUnitInfos>();

    IConfigEffectivityRetrieveBuildsServices _retrieveBuildServices;

	public EffectivityManager (Context context, List<String> modelNames, String logFilePathAndName) throws Exception
	{
		_context=context;
		_logFilePathAndName=logFilePathAndName;
		_modelsList=modelNames;
		List<String> modelsIds=new ArrayList<String>();
		
		_familyList=new ArrayList<String>();
		_versionList=new ArrayList<String>();
				
		// A null or empty value selects the database path below; any other value selects dummy
		// mode.
		String transMode=System.getenv("ADL_ODT_UUID");
		if (transMode!=null&&!transMode.equals("")){
			_bDummy=true;
			_dummyInfoList=new ArrayList<VPLMJExportUnitInfos>();
			VPLMJExportUnitInfos unitInfos=new VPLMJExportUnitInfos("Family", "Version", "1");
			_dummyInfoList.add(unitInfos);
		} else {
			if(_context == null)
				throw new Exception("Null Context in Effectivity Manager");
			
			_retrieveBuildServices=new ConfigurationNavFactory().getConfigEffectivityRetrieveBuildsServices();
			
			for (String modelName:modelNames){
				// The model must match exactly one object of type Model with that name and an
				// empty revision, otherwise construction fails.
				String modelId=findUniqueDomainObject("Model", modelName, "");
				if (modelId==null)throw new Exception("Unable to retrieve model "+modelName);
				
				modelsIds.add(modelId);
				DomainObject modelDo=new DomainObject(modelId);
				
				String versionName=modelDo.getInfo(context, "name");
				_versionList.add(versionName);
				
				StringList objSelects=new StringList("id");
				StringList relSelects=new StringList("id[connection]");
				
				String relType="Product Line Models";
				String typePattern="Product Line";
				String busWhereClause="";
				String relWhereClause="";
				
				// Follows the Product Line Models relationship one level from the model to Product
				// Line objects and selects their ids; any result other than exactly one entry
				// fails construction.
				MapList productLines=modelDo.getRelatedObjects(context, 
															   relType,
														       typePattern,
														       objSelects,
														       relSelects,
														       true,
														       false,
														       (short)1,
														       busWhereClause,
														       relWhereClause,
														       0, null, null, null);

				if(productLines!=null){
					if (productLines.size()==1){
						Hashtable productLineInfo=(Hashtable)productLines.get(0);
						if (productLineInfo!=null){
							String productLineId=(String)productLineInfo.get("id");
							DomainObject productLineDo=new DomainObject(productLineId);
							
							if (productLineDo==null){
								throw new Exception("Unable to access product line");
							} else {
								String familyName=productLineDo.getInfo(context, "name");
								_familyList.add(familyName);
							}
						} else {
							throw new Exception("Unable to retrieve product line from model");
						}
					}else{
						throw new Exception("Unable to find a unique product line from model");
					}
				} else {
					throw new Exception("Unable to find a unique product line from model");
				}
			}

            String[] modelsArray = modelsIds.toArray(new String[modelsIds.size()]);
            StringList selectStatement = new StringList();
			
            selectStatement.add("id");
            selectStatement.add("physicalid");
            selectStatement.add("name");
            selectStatement.add("attribute[Last Build Unit Number]");
            // Collects the Build Unit Number of every object reached through Model Build, next to
            // the model's last build unit number.
            selectStatement.add("from[Model Build].to.attribute[Build Unit Number]");
        	
			
            // The select data for all models is read in one call and handed to initWithModels
            // together.
            BusinessObjectWithSelectList selectResult = BusinessObject.getSelectBusinessObjectData(context, modelsArray, selectStatement);
            
			try
			{
				// A data warning does not fail construction by itself; the catch below decides.
				_retrieveBuildServices.initWithModels(context, selectResult);
			}
			catch(ConfigRetrieveBuildsInitWithModelsDataWarningException e)
			{
				boolean bAbort = false;
				
				for (CfgRetrieveBuildsInitModelDataWarningLog errorLog : e.errorLogs)
				{
					switch (errorLog.error_type)
					    {
      				            // these warnings abort the initialization
                                case CFG_INFO_NO_MANUFACTURING_PLAN:
                                case CFG_INFO_NO_BUILDS_FOR_MODEL:
                                case  CFG_WARNING_NO_MANUFACTURING_PLAN_WITH_PLANNED_BUILDS:
						bAbort = true;
                                                break;
	
                                        default:
                                                
					    }
				}
				// Any one of the three listed warning types is enough to rethrow the whole
				// exception, and in that case no warning is logged here.
				if (bAbort)
				{
					throw e;
				}
	
				// Reached only when no aborting warning was found; every warning entry is then
				// logged and construction completes.
				writeLogs(e.errorLogs);
			}
		}
	}

    private void writeLogs(List<CfgRetrieveBuildsInitModelDataWarningLog> errorLogs) throws Exception
    {
        for (CfgRetrieveBuildsInitModelDataWarningLog errorLog : errorLogs)
        {
            // Writes one line per warning in its toString form.
            LogService.writeLine(_logFilePathAndName, errorLog.toString());
        }
        
    }
	
	/**
	 * Returns the records of every build the service relates to the formula, in the order the
	 * service gives them. Each build in each RelatedBuildsData adds one entry, so builds [3,5] and
	 * [5] give three entries, the last two being the same cached object for build 5.
	 */
	public List<VPLMJExportUnitInfos> getConfigInfos(String strProposedViewFormula) throws Exception
	{
		if (_bDummy) return _dummyInfoList; 

		List<RelatedBuildsData> relatedBuildsList = null;
        // Either caught exception is only logged and leaves relatedBuildsList null, so the method
        // returns an empty list; other exceptions propagate.
        try
        {
            relatedBuildsList = _retrieveBuildServices.getRelatedBuilds(strProposedViewFormula, false);
        }
        catch (ConfigGetRelatedBuildsProblemWithCacheException e)
        {
           LogService.writeLine(_logFilePathAndName, "Error in GetRelatedBuilds: "+e.getMessage());
        }
        catch (ConfigGetRelatedBuildsInternalConfigException e)
        {
           LogService.writeLine(_logFilePathAndName, "Error in GetRelatedBuilds: "+e.getMessage());
        }

		List<VPLMJExportUnitInfos> configInfosList=new ArrayList<VPLMJExportUnitInfos>();
		if(relatedBuildsList!=null)
		{
			for(RelatedBuildsData relatedBuildsData : relatedBuildsList)
			{
			    List<Integer> builds = relatedBuildsData.buildsForProposedView;
			    for(Integer buildId : builds)
			    {
			        configInfosList.add(getBuildConfigInfos(buildId));
			    }
			}
		}
		return configInfosList;
	}

	/**
	 * Creates a record on first use of a build number and caches it. Family and version are always
	 * taken from index 0, the first model given. With no models, both get(0) calls throw
	 * IndexOutOfBoundsException.
	 */
	private VPLMJExportUnitInfos getBuildConfigInfos(Integer build){
		VPLMJExportUnitInfos unitInfos=_unitInfosMap.get(build);
		if(unitInfos==null){
			String familyName=_familyList.get(0);
			String versionName=_versionList.get(0);
			unitInfos=new VPLMJExportUnitInfos(familyName, versionName, build.toString());
			_unitInfosMap.put(build, unitInfos);
		}
		return unitInfos;
	}
	
	/**
	 * Returns the id of the single object of the given type, name and revision. It returns null if
	 * any argument is null, if no object or more than one matches, or if the match has no data.
	 * The two other filters are the wildcard "*" and the where clause is empty.
	 */
	private String findUniqueDomainObject(String type, String name, String revision) throws Exception
	{
		String id=null;
		if (name!=null && type!=null && revision!=null){
			String pattern="*";
			StringList selects=new StringList("id");
			MapList objects=DomainObject.findObjects(_context,
											         type,
											         name,
											         revision,
											         pattern,
											         pattern,
											         "",
											         true,//expandType
       												 selects);
			if (objects!=null&&!objects.isEmpty()&&objects.size()==1){
				Map objectInfos=(Map)objects.get(0);
				if (objectInfos!=null&&!objectInfos.isEmpty()){
					id=(String)objectInfos.get("id");
				}
			}
		}
		return id;
	}
}
