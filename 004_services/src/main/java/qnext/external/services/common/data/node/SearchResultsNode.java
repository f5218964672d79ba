/*
 * A container node type that registers itself with the factory under its own tuid through a static
 * placeholder instance. It is never cached, and once initialized its state and flag stay fixed.
 */
package qnext.external.services.common.data.node;

import java.io.IOException;

import qnext.external.services.common.CommonUtils;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.io.stream.DataReader;

public class SearchResultsNode extends NodeContainer {

  private static final String label = "SearchResults";

  /**
   * Created during class initialization only to register the type, so all of its params are null.
   */
  private static final SearchResultsNode placeholderNode = new SearchResultsNode(new NodeParams(null, null, null, null));

  public static final Tuid searchTuid = NodeFactory.registerNodeType(placeholderNode, new Tuid.Serial(0L),
      CommonUtils.defaultValue());

  public SearchResultsNode(NodeParams params) {
    super(params);
  }

  @Override
  public Object getNodeType() {
    return label;
  }

  @Override
  public Tuid getTuid() {
    return searchTuid;
  }

  @Override
  public boolean isCacheable() {
    return false;
  }

  @Override
  protected void readFields(DataReader input) throws IOException {

    if (true == isInitialized()) {

      // An initialized node reads into a fresh instance, leaving its own state unchanged.
      NodeFactory.createNodeAs(searchTuid, new NodeParams(getDuid(), NodeSide.NOT_NODE, null, getDataTree())).readFields(input);
    } else {
      super.readFields(input);
    }
  }

  /**
   * Once the node is initialized, later calls, including setInitialized(false), have no effect.
   */
  @Override
  public void setInitialized(boolean flag) {
    if (true == isInitialized()) {
      return;
    }

    super.setInitialized(flag);
  }
}
