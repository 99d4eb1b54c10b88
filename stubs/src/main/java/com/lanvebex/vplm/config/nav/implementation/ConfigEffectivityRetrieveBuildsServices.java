/* Stand-in for the PLM platform, not its code (see README.md): the build service, on the models' selected build unit numbers. There are no manufacturing plans here. */
package com.lanvebex.vplm.config.nav.implementation;

import static com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.CfgRetrieveBuildsInitModelDataWarningType.CFG_INFO_NO_BUILDS_FOR_MODEL;
import static com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices.CfgRetrieveBuildsInitModelDataWarningType.CFG_WARNING_LAST_BUILD_UNIT_NUMBER_BELOW_BUILDS;

import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;

public class ConfigEffectivityRetrieveBuildsServices implements IConfigEffectivityRetrieveBuildsServices
{
	private static final Pattern TERM = Pattern.compile("(.+)\\[(\\d+(?:-\\d+)?(?:,\\d+(?:-\\d+)?)*)\\]");

	/** Each model's sorted build unit numbers, by model name in model order; null before initWithModels. */
	private Map<String, List<Integer>> builds;

	@SuppressWarnings("unchecked")
	public void initWithModels(Context context, BusinessObjectWithSelectList models) throws ConfigRetrieveBuildsInitWithModelsDataWarningException
	{
		builds = new LinkedHashMap<String, List<Integer>>();
		List<CfgRetrieveBuildsInitModelDataWarningLog> warnings = new ArrayList<CfgRetrieveBuildsInitModelDataWarningLog>();
		for (BusinessObjectWithSelect model : models)
		{
			String name = (String) model.selectData.get("name");
			List<Integer> numbers = new ArrayList<Integer>();
			for (String number : (List<String>) model.selectData.get("from[Model Build].to.attribute[Build Unit Number]"))
				numbers.add(Integer.valueOf(number));
			Collections.sort(numbers);
			builds.put(name, numbers);
			String last = (String) model.selectData.get("attribute[Last Build Unit Number]");
			if (numbers.isEmpty())
				warnings.add(new CfgRetrieveBuildsInitModelDataWarningLog(name, CFG_INFO_NO_BUILDS_FOR_MODEL));
			else if (last != null && !last.isEmpty() && Integer.parseInt(last) < numbers.get(numbers.size() - 1))
				warnings.add(new CfgRetrieveBuildsInitModelDataWarningLog(name, CFG_WARNING_LAST_BUILD_UNIT_NUMBER_BELOW_BUILDS));
		}
		if (!warnings.isEmpty())
			throw new ConfigRetrieveBuildsInitWithModelsDataWarningException(warnings);
	}

	public List<RelatedBuildsData> getRelatedBuilds(String formula, boolean flag)
			throws ConfigGetRelatedBuildsProblemWithCacheException, ConfigGetRelatedBuildsInternalConfigException
	{
		if (builds == null)
			throw new ConfigGetRelatedBuildsProblemWithCacheException("No model initialised");
		Map<String, RelatedBuildsData> related = new LinkedHashMap<String, RelatedBuildsData>();
		for (String model : builds.keySet())
			related.put(model, new RelatedBuildsData());
		for (String term : formula.trim().split(" +"))
		{
			Matcher matcher = TERM.matcher(term);
			if (!matcher.matches() || !builds.containsKey(matcher.group(1)))
				throw new ConfigGetRelatedBuildsInternalConfigException("Unknown model or bad range in " + term);
			List<Integer> inRange = related.get(matcher.group(1)).buildsForProposedView;
			for (Integer build : builds.get(matcher.group(1)))
				for (String range : matcher.group(2).split(","))
				{
					String[] bounds = range.split("-");
					if (!inRange.contains(build) && build >= Integer.parseInt(bounds[0]) && build <= Integer.parseInt(bounds[bounds.length - 1]))
						inRange.add(build);
				}
		}
		return new ArrayList<RelatedBuildsData>(related.values());
	}
}
