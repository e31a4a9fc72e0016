package com.dravobex.api.core.autoconfigure.zookeeper;

import org.apache.curator.framework.CuratorFrameworkFactory;

/**
 * Callback interface that can be used to customize a {@link CuratorFrameworkFactory.Builder}
 * 用于自定义 Curator 约束回调接口
 */
public interface CuratorFrameworkFactoryCustomizer {
  /**
   * Called once per customizer bean, after the defaults are set and before build(), so a
   * customizer can override any default.
   */
  void customize(CuratorFrameworkFactory.Builder builder);
}
