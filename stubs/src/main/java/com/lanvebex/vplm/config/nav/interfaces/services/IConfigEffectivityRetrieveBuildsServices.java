/* Stand-in for the PLM platform, not its code (see README.md): the build service of models' effectivity. */
package com.lanvebex.vplm.config.nav.interfaces.services;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;

public interface IConfigEffectivityRetrieveBuildsServices
{
	/** Records each model's name and build unit numbers; throws the warnings found, if any. */
	void initWithModels(Context context, BusinessObjectWithSelectList models) throws ConfigRetrieveBuildsInitWithModelsDataWarningException;

	/** For a formula such as "ModelA[1-3,7] ModelB[2]": per initialised model, its builds in range. */
	List<RelatedBuildsData> getRelatedBuilds(String formula, boolean flag)
			throws ConfigGetRelatedBuildsProblemWithCacheException, ConfigGetRelatedBuildsInternalConfigException;

	enum CfgRetrieveBuildsInitModelDataWarningType
	{
		CFG_INFO_NO_MANUFACTURING_PLAN,
		CFG_INFO_NO_BUILDS_FOR_MODEL,
		CFG_WARNING_NO_MANUFACTURING_PLAN_WITH_PLANNED_BUILDS,
		CFG_WARNING_LAST_BUILD_UNIT_NUMBER_BELOW_BUILDS
	}

	class CfgRetrieveBuildsInitModelDataWarningLog
	{
		public final String model;
		public final CfgRetrieveBuildsInitModelDataWarningType error_type;

		public CfgRetrieveBuildsInitModelDataWarningLog(String model, CfgRetrieveBuildsInitModelDataWarningType error_type)
		{
			this.model = model;
			this.error_type = error_type;
		}

		public String toString()
		{
			return "Model " + model + ": " + error_type;
		}
	}

	class RelatedBuildsData
	{
		public final List<Integer> buildsForProposedView = new ArrayList<Integer>();
	}

	class ConfigRetrieveBuildsInitWithModelsDataWarningException extends Exception
	{
		public final List<CfgRetrieveBuildsInitModelDataWarningLog> errorLogs;

		public ConfigRetrieveBuildsInitWithModelsDataWarningException(List<CfgRetrieveBuildsInitModelDataWarningLog> errorLogs)
		{
			super(errorLogs.toString());
			this.errorLogs = errorLogs;
		}
	}

	class ConfigGetRelatedBuildsProblemWithCacheException extends Exception
	{
		public ConfigGetRelatedBuildsProblemWithCacheException(String message)
		{
			super(message);
		}
	}

	class ConfigGetRelatedBuildsInternalConfigException extends Exception
	{
		public ConfigGetRelatedBuildsInternalConfigException(String message)
		{
			super(message);
		}
	}
}
