/* Stand-in for the PLM platform, not its code (see README.md): the connection, holding the in-memory database. */
package matrix.db;

import com.lanvebex.vplm.config.nav.implementation.ConfigurationEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Context
{
	private static final Map<String, Context> databases = new Hashtable<String, Context>();

	/** Business objects by id: id, type, name, revision, physicalid and attribute[A] values. */
	public final Map<String, Map<String, String>> objects = new LinkedHashMap<String, Map<String, String>>();
	/** Relationships as {type, from id, to id}. */
	public final List<String[]> relationships = new ArrayList<String[]>();
	/** PLM entities by PLMID, in the order they were added. */
	public final Map<String, PLMxRefInstanceEntity> entities = new LinkedHashMap<String, PLMxRefInstanceEntity>();
	public final List<ConfigurationEntity> configurations = new ArrayList<ConfigurationEntity>();
	private int counter;

	/** Makes an empty database and registers it for this user. */
	public Context(String user)
	{
		databases.put(user, this);
	}

	public static Context getDatabase(String user)
	{
		return databases.get(user);
	}

	/** Seeds a business object; attributes come as name, value pairs. Returns its id. */
	public String addObject(String type, String name, String revision, String... attributes)
	{
		String id = String.valueOf(++counter);
		Map<String, String> object = new Hashtable<String, String>();
		object.put("id", id);
		object.put("physicalid", String.format("%032X", counter));
		object.put("type", type);
		object.put("name", name);
		object.put("revision", revision);
		for (int i = 0; i < attributes.length; i += 2)
			object.put("attribute[" + attributes[i] + "]", attributes[i + 1]);
		objects.put(id, object);
		return id;
	}

	public void connect(String relationshipType, String fromId, String toId)
	{
		relationships.add(new String[] { relationshipType, fromId, toId });
	}

	/** Seeds a reference of a PLM type such as PRODUCTCFG/VPMReference. Returns its PLMID. */
	public String addReference(String plmType, String... attributes)
	{
		return addEntity(plmType, String.format("%032X", ++counter), null, null, null, attributes);
	}

	/** Seeds a new version of a reference: a new physical id with the same major id. */
	public String addVersion(String plmid, String... attributes)
	{
		return addEntity(entities.get(plmid).getPLMType(), entities.get(plmid).majorId, null, null, null, attributes);
	}

	/** Seeds an instance of reference under parent; its V_InstanceOf holds the reference's PLMID. */
	public String addInstance(String plmType, String parent, String reference, String... attributes)
	{
		String plmid = addEntity(plmType, String.format("%032X", ++counter), parent, reference, null, attributes);
		entities.get(plmid).getAttributes().put("V_InstanceOf", reference);
		return plmid;
	}

	/** Seeds a connection owned by owner, pointing with role at target. */
	public String addConnection(String plmType, String owner, String role, String target)
	{
		return addEntity(plmType, String.format("%032X", ++counter), owner, target, role);
	}

	/** Seeds a configuration of root that leaves out the given instances. */
	public ConfigurationEntity addConfiguration(String root, String name, String... leftOutInstances)
	{
		ConfigurationEntity configuration = new ConfigurationEntity(configurations.size(), root, name, leftOutInstances);
		configurations.add(configuration);
		return configuration;
	}

	private String addEntity(String plmType, String majorId, String parent, String target, String role, String... attributes)
	{
		String plmid = "PLMIDv2(" + String.format("%032X", ++counter) + "," + plmType.substring(plmType.indexOf('/') + 1) + "," + majorId + ")";
		PLMxRefInstanceEntity entity = new PLMxRefInstanceEntity(plmid, plmType, majorId, parent, target, role);
		for (int i = 0; i < attributes.length; i += 2)
			entity.getAttributes().put(attributes[i], attributes[i + 1]);
		entities.put(plmid, entity);
		return plmid;
	}
}
