// Stand-in for Bukkit's FileConfiguration: values and defaults under dotted paths, kept in a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final FileConfigurationOptions options = new FileConfigurationOptions();
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	
	public FileConfigurationOptions options()
	{
		return options;
	}
	
	public void set(String path, Object value)
	{
		put(values, path, value);
	}
	
	public void addDefault(String path, Object value)
	{
		put(defaults, path, value);
	}
	
	private Object get(String path)
	{
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}
	
	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	
	public double getDouble(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0D;
	}
	
	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}
	
	public ItemStack getItemStack(String path)
	{
		Object value = get(path);
		return value instanceof ItemStack ? (ItemStack) value : null;
	}
	
	@SuppressWarnings("unchecked")
	public void load(File file)
	{
		// A missing file leaves the values unchanged here. Bukkit's load opens a FileInputStream
		// and throws FileNotFoundException.
		if (!file.exists())
			return;
		// SnakeYAML builds no class from a tag unless allowed; the config holds ItemStacks alone.
		LoaderOptions loader = new LoaderOptions();
		loader.setTagInspector(tag -> tag.getClassName().equals(ItemStack.class.getName()));
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			// Malformed YAML throws SnakeYAML's own exception, not Bukkit's
			// InvalidConfigurationException.
			Map<String, Object> loaded = (Map<String, Object>) new Yaml(loader).load(reader);
			values = loaded == null ? new LinkedHashMap<String, Object>() : loaded;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	public void save(File file)
	{
		// One ItemStack stands under many paths; anchors and aliases for it would pass SnakeYAML's
		// alias limit on loading.
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dumper.setDereferenceAliases(true);
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
		{
			new Yaml(dumper).dump(options.copyDefaults ? merge(defaults, values) : values, writer);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	private static Object find(Map<String, Object> map, String path)
	{
		Object node = map;
		for (String key : path.split("\\."))
		{
			if (!(node instanceof Map))
				return null;
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}
	
	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> map, String path, Object value)
	{
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
		{
			Object child = map.get(keys[i]);
			if (!(child instanceof Map))
			{
				if (value == null)
					return;
				child = new LinkedHashMap<String, Object>();
				map.put(keys[i], child);
			}
			map = (Map<String, Object>) child;
		}
		if (value == null)
			map.remove(keys[keys.length - 1]);
		else
			map.put(keys[keys.length - 1], value);
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values)
	{
		Map<String, Object> merged = new LinkedHashMap<String, Object>(values);
		for (Map.Entry<String, Object> entry : defaults.entrySet())
		{
			Object value = values.get(entry.getKey());
			if (value == null)
				merged.put(entry.getKey(), entry.getValue());
			else if (value instanceof Map && entry.getValue() instanceof Map)
				merged.put(entry.getKey(), merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) value));
		}
		return merged;
	}
}
