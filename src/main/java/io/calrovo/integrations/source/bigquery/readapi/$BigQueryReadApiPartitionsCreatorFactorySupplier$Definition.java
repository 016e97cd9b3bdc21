package io.calrovo.integrations.source.bigquery.readapi;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesPropertyCondition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@Generated(
   service = "io.micronaut.inject.BeanDefinitionReference"
)
public class $BigQueryReadApiPartitionsCreatorFactorySupplier$Definition extends AbstractInitializableBeanDefinitionAndReference {
   public static final AnnotationMetadata $ANNOTATION_METADATA;
   private static final Throwable $FAILURE;
   private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR;
   private static Map $INTROSPECTED_TYPE_ARGUMENTS;
   private static final AbstractInitializableBeanDefinition.PrecalculatedInfo $INFO;
   private static final Condition[] $CONDITIONS;
   private static final Condition[] $CONDITIONS2;

   @Override
   public int getOrder() {
      return -100;
   }

   @Override
   public BeanDefinition load() {
      return new $BigQueryReadApiPartitionsCreatorFactorySupplier$Definition();
   }

   @Override
   public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
      return new BigQueryReadApiPartitionsCreatorFactorySupplier((BigQueryReadApiPartitionsCreatorFactory)super.getBeanForConstructorArgument(resolutionContext, context, 0, null), (BigQueryReadApiAvailabilityProbe)super.getBeanForConstructorArgument(resolutionContext, context, 1, null));
   }

   static {
      // A failure while resolving the constructor is kept and reported when the bean is used.
      Throwable failure = null;

      AbstractInitializableBeanDefinition.MethodOrFieldReference constructor;
      try {
         constructor = new AbstractInitializableBeanDefinition.MethodReference(BigQueryReadApiPartitionsCreatorFactorySupplier.class, "<init>", new Argument[]{Argument.of(BigQueryReadApiPartitionsCreatorFactory.class, "factory", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(), Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false), null), Argument.of(BigQueryReadApiAvailabilityProbe.class, "probe", new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(), Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false), null)}, new DefaultAnnotationMetadata(Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), Map.of(), Map.of("jakarta.annotation.Nonnull", Map.of()), Map.of(), false, false));
         $INTROSPECTED_TYPE_ARGUMENTS = Map.of("io.calrovo.cdk.read.PartitionsCreatorFactorySupplier", new Argument[]{Argument.of(BigQueryReadApiPartitionsCreatorFactory.class, "T")}, "io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiPartitionsCreatorFactorySupplier", new Argument[0], "io.micronaut.core.order.Ordered", new Argument[0], "java.util.function.Supplier", new Argument[]{Argument.of(BigQueryReadApiPartitionsCreatorFactory.class, "T")});
      } catch (Throwable e) {
         constructor = null;
         failure = e;
         $INTROSPECTED_TYPE_ARGUMENTS = null;
      }

      $FAILURE = failure;
      $CONSTRUCTOR = constructor;
      $ANNOTATION_METADATA = new DefaultAnnotationMetadata(Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("property", "calrovo.connector.operation", "value", "read"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "io.micronaut.core.annotation.Order", Map.of("value", -100), "jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("jakarta.inject.Scope", Map.of()), Map.of("io.micronaut.context.annotation.Requirements", Map.of("value", new AnnotationValue[]{new AnnotationValue("io.micronaut.context.annotation.Requires", Map.of("property", "calrovo.connector.operation", "value", "read"), AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}), "io.micronaut.core.annotation.Order", Map.of("value", -100), "jakarta.inject.Singleton", Map.of()), Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);
      $INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false, false, false, false);
      $CONDITIONS = new Condition[]{new MatchesPropertyCondition("calrovo.connector.operation", "read", (String)null, MatchesPropertyCondition.Condition.EQUALS)};
      $CONDITIONS2 = new Condition[0];
   }

   public $BigQueryReadApiPartitionsCreatorFactorySupplier$Definition() {
      this(BigQueryReadApiPartitionsCreatorFactorySupplier.class, $CONSTRUCTOR);
   }

   protected $BigQueryReadApiPartitionsCreatorFactorySupplier$Definition(Class beanType, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
      super(beanType, constructor, $ANNOTATION_METADATA, null, null, null, null, $INTROSPECTED_TYPE_ARGUMENTS, $INFO, $CONDITIONS, $CONDITIONS2, $FAILURE);
   }
}
